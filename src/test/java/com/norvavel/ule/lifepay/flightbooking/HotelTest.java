/*
 * Builds the hotel room detail and hotel picture activities from intents carrying their extras,
 * then checks the text they show and where their clicks lead. The room detail's reserve button
 * hands its extras on to the order input screen, which is then built from that intent. The picture
 * test moves the pager and closes the activity with a click. A third check asks the package
 * manager whether ModifyPwdActivity is declared.
 */
package com.norvavel.ule.lifepay.flightbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norvavel.ule.common.travel.domain.HotelImageInfo;
import com.norvavel.ule.common.travel.domain.HotelRoomInfo;
import com.norvavel.ule.lifepay.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel room detail and the hotel pictures page. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

	private static String text(android.app.Activity a, int id) {
		// A missing id gives a null view, and the call then fails with a NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void modifyPwdActivityIsDeclared() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class);
		// resolveActivity returns null when the manifest declares no activity for the intent.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
	}

	@Test
	public void roomDetailShowsRoomAndGoesToOrderInput() {
		HotelRoomInfo room = new HotelRoomInfo();
		room.roomName = "豪华大床房";
		room.totalRate = "388";
		room.roomArea = "30";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomDetailActivity.class);
		intent.putExtra("hotel_room_info", room);
		// Facility codes as a comma-separated list; from these the detail is expected to show the
		// meeting room and gym labels.
		intent.putExtra("hotel_facilities", "3,9,11");
		intent.putExtra("hotel_id", "H1");
		intent.putExtra("checkinDate", "2020-10-01");
		intent.putExtra("checkoutDate", "2020-10-03");
		HotelRoomDetailActivity a = Robolectric.buildActivity(HotelRoomDetailActivity.class, intent).setup().get();
		assertEquals("豪华大床房", text(a, R.id.hotel_room_detail_room));
		// Price and area are shown with their units added: 388 becomes ￥388 and 30 becomes 30m².
		assertEquals("￥388", text(a, R.id.hotel_room_detail_price));
		assertEquals("30m²", text(a, R.id.hotel_room_detail_area));
		assertEquals("会议室", text(a, R.id.hotel_room_detail_meeting));
		assertEquals("健身房", text(a, R.id.hotel_room_detail_exercise));

		a.findViewById(R.id.hotel_room_detail_reserve).performClick();
		// The intent the reserve click started must carry hotel_id on to the order screen, while
		// the detail finishes.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HotelOrderInputActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("H1", next.getStringExtra("hotel_id"));
		assertTrue(a.isFinishing());
		HotelOrderInputActivity order = Robolectric.buildActivity(HotelOrderInputActivity.class, next).setup().get();
		// The order screen joins the check-in and check-out extras with 至.
		assertEquals("2020-10-01 至 2020-10-03", text(order, R.id.hotel_order_input_stay));
	}

	@Test
	public void picturesPageThroughImages() {
		// ImageLoader is a process-wide singleton, so it is set up only when no earlier test has
		// done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		ArrayList<HotelImageInfo> images = new ArrayList<HotelImageInfo>();
		for (int i = 0; i < 3; i++) {
			HotelImageInfo image = new HotelImageInfo();
			image.imgUrl = "http://localhost:1/hotel/" + i + ".jpg";
			images.add(image);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelViewPagerActivity.class);
		intent.putExtra("image_list", images);
		HotelViewPagerActivity a = Robolectric.buildActivity(HotelViewPagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.hotel_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Running the main looper lets the work that the page change posted finish before the
		// position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(a.isFinishing());
	}
}
