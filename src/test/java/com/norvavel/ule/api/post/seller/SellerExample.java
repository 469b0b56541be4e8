/*
 * Starts the stub UleServer and asks it for one product of village V1001 by UPC through
 * AsyncQueryItemInfoService. It prints the item's name and sale price, or the failure message.
 * Nothing is asserted, so the test passes whatever the answer.
 */
package com.norvavel.ule.api.post.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.QueryItemInfoListViewModle;
import com.norvavel.ule.stubserver.UleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The README's seller API example (mvn test -Dtest=SellerExample): one service called against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SellerExample {

	@Test
	public void run() throws Exception {
		UleServer server = new UleServer();
		server.start(UleServer.PORT);
		// The port in this address has to match UleServer.PORT, which the stub was started on.
		AsyncQueryItemInfoService s = new AsyncQueryItemInfoService("http://localhost:17080", new AppInfo("1", "1.0", "", "", "", "", "", ""),
				new UserInfo(), new DeviceInfo(), "", "", "", "V1001", "6901234500028", "app");
		s.setAsyncQueryItemInfoServiceLinstener(new AsyncQueryItemInfoService.AsyncQueryItemInfoServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, QueryItemInfoListViewModle item) { System.out.println(item.itemName + " ¥" + item.salePrice); }
			public void Failure(httptaskresult r) { System.out.println(r.Message); }
		});
		s.getData();
		// The loop has no stop condition, so it always runs the full 500 rounds, about 5 s, before
		// the server stops.
		for (int i = 0; i < 500; i++) { // the answer comes on the main looper
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop();
	}
}
