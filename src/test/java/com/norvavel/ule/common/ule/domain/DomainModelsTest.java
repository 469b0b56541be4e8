/*
 * Checks that answer JSON becomes the models the screens read, with no network involved. Cart JSON
 * goes straight into CartInfoViewModle, and the login answer is handed to the service's Complete
 * as if it had arrived.
 */
package com.norvavel.ule.common.ule.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Answers parsed by the services into the models the screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainModelsTest {

	/**
	 * One store "s1" holding item a (count 1, stock 9) and item b (count 2, stock as given), each
	 * at 10.00.
	 */
	static String cart(int stockOfB) {
		return "{\"returnCode\":\"0000\",\"cartInfo\":{\"total\":\"3\",\"totalPrice\":\"30.00\",\"storeInfos\":[{\"storeId\":\"s1\",\"itemInfos\":["
				+ "{\"itemId\":\"a\",\"listId\":\"1\",\"shopId\":\"5\",\"itemCount\":1,\"storageNum\":9,\"unitPrice\":\"10.00\"},"
				+ "{\"itemId\":\"b\",\"listId\":\"2\",\"shopId\":\"5\",\"itemCount\":2,\"storageNum\":" + stockOfB + ",\"unitPrice\":\"10.00\"}]}]}}";
	}

	@Test
	public void cartRefreshKeepsTheUsersChecksButNotForItemsOutOfStock() throws Exception {
		CartInfo old = new CartInfoViewModle(new JSONObject(cart(9))).cartInfo;
		// Both items start checked.
		assertEquals(2, old.getAllCartCheckedProductCount());
		old.storeInfos.get(0).itemInfos.get(0).tmpIsChecked = false;
		// Setting tmpIsChecked alone counts as a pending change until asyncCartCheckedPrdState
		// copies it over, leaving only b checked.
		assertTrue(old.isCartProductCheckChanged());
		old.asyncCartCheckedPrdState();
		assertFalse(old.isCartProductCheckChanged());
		assertEquals("b", old.getAllCartCheckedPrds().get(0).itemId);

		// With b's stock at 1, below its count of 2, the test expects b not to be checkable. After
		// copying the old checks, a stays unchecked and b is dropped, so none are checked and one
		// item can be.
		CartInfo fresh = new CartInfoViewModle(new JSONObject(cart(1))).cartInfo;
		fresh.copyCartStatus(old);
		fresh.makesureCopyCartStatus();
		assertEquals(0, fresh.getAllCartCheckedProductCount());
		assertEquals(1, fresh.getAllCanCheckPrdsNum());
		// Each item carries its store's id after parsing.
		assertEquals("s1", fresh.storeInfos.get(0).itemInfos.get(1).storeId);

		// Setting tmpNum marks a's count as changed until asyncPrdNumUnEditStore clears it.
		fresh.storeInfos.get(0).itemInfos.get(0).tmpNum = 4;
		assertEquals(1, fresh.storeInfos.get(0).getNumChangedPrds().size());
		fresh.asyncPrdNumUnEditStore();
		assertEquals(0, fresh.storeInfos.get(0).getNumChangedPrds().size());
	}

	@Test
	public void loginAnswerCarriesTheSignedInUser() {
		final List<UserViewModle> got = new ArrayList<UserViewModle>();
		// The address is never used, because getData is not called.
		AsyncShoppingLoginByMobileService s = new AsyncShoppingLoginByMobileService("http://localhost:1", null,
				new UserInfo(), null, "", "", "", "13800000000", "pw");
		s.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, UserViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) {}
		});
		httptaskresult r = new httptaskresult();
		r.Response = "{\"returnCode\":\"0000\",\"returnMessage\":\"ok\",\"userInfo\":{\"userID\":\"u1\",\"userName\":\"张三\",\"userToken\":\"t\",\"bindMobile\":\"1\"}}";
		// Complete parses r.Response and calls Success at once, since got is read with no looper
		// run.
		s.Complete(r);
		UserInfo u = got.get(0).UserInfo;
		assertEquals(0, got.get(0).returnCode);
		assertEquals("u1 张三 t 1", u.userID + " " + u.userName + " " + u.userToken + " " + u.bindMobile);
	}
}
