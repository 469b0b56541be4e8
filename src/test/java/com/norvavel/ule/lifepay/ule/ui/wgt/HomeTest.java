/*
 * Robolectric tests of the home screen built from the app's start: its banner pager, the fast bar,
 * the more page, barcode and QR handling and the personal centre scanner. One stub server serves
 * the whole class, so tests that change its data or stop it restore that in finally blocks. home()
 * waits until the stub's 7 banners and 12 fast bar entries are shown. Taps are followed with
 * started, products and opened, each consuming the next recorded launch. Signed-in tests set
 * fields on the static domainUser, which logout replaces after every test.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.IndexActivity;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.FastBar;
import com.norvavel.ule.lifepay.ule.ui.component.FastBarItem;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.util.QrCodeHelper;
import com.norvavel.ule.stubserver.UleServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen from the app's start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class HomeTest {
	/**
	 * Prefix for comparing the full class names carried in Action.wgtClass.
	 */
	static final String WGT = "com.norvavel.ule.lifepay.ule.ui.wgt.";
	/**
	 * Shared by all tests here, so changes one test makes to server.store stay for later tests
	 * unless undone.
	 */
	static UleServer server;

	@BeforeClass
	public static void up() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
	}

	@AfterClass
	public static void down() {
		server.stop();
	}

	@After
	public void logout() {
		// A fresh UserInfo drops any user id and token a test set.
		PostLifeApplication.domainUser = new UserInfo();
	}

	/** Runs the main looper, its clock moving on, until ok holds (10 s at most). */
	static void until(BooleanSupplier ok) throws Exception {
		// The looper clock moves 50 ms a round, up to 50 s in all, while real waiting stays at 10
		// ms a round.
		for (int i = 0; i < 1000 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(ok.getAsBoolean());
	}

	static WorkingActivity home() throws Exception {
		WorkingActivity a = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		// 7 banners and 12 fast bar children are what the stub's home data yields; fewer means
		// loading is not done.
		until(() -> banners(a) == 7 && bar(a).getChildCount() == 12);
		return a;
	}

	static int banners(WorkingActivity a) {
		ViewPager p = (ViewPager) a.findViewById(R.id.index_big_pager);
		// -1 marks a missing pager or adapter, unlike 0 for an empty one, which the server error
		// test expects.
		return p == null || p.getAdapter() == null ? -1 : p.getAdapter().getCount();
	}

	static FastBar bar(WorkingActivity a) {
		return (FastBar) a.findViewById(R.id.index_fastbar);
	}

	/** The Action the activity started its next activity with. */
	static Action started(WorkingActivity a) {
		// Consumes the recorded intent; the Action is read from the extra under "launch_action".
		Intent next = shadowOf(a).getNextStartedActivity();
		return (Action) next.getSerializableExtra("launch_action");
	}

	/** The product list that the activity's next started activity shows, once it has n products. */
	static ListView products(WorkingActivity a, int n) throws Exception {
		ProductActivity p = Robolectric.buildActivity(ProductActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = listIn(p.getWgtContainer().getCurrentWgt());
		// The count includes header views, so n counts products only.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + list.getHeaderViewsCount());
		return list;
	}

	/**
	 * Returns the first ListView found depth-first, or null when none is found.
	 */
	static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	static String name(ListView list, int i) {
		// Positions skip the header views, so i = 0 is the first product.
		return ((Product) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).listName;
	}

	static FastBarItem button(WorkingActivity a, String id) {
		for (int i = 0; i < bar(a).getChildCount(); i++) {
			android.view.View v = bar(a).getChildAt(i);
			// Fast bar children may wrap the item in a ViewGroup; the item is then its first
			// child.
			FastBarItem item = (FastBarItem) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v);
			// Entries are matched by a content description such as "0001"; with no match the
			// method returns null and the caller's click throws.
			if (id.equals(item.getContentDescription()))
				return item;
		}
		return null;
	}

	@Test
	public void homeShowsBannersAndEntriesAndPullsToRefresh() throws Exception {
		WorkingActivity a = home();
		// A copy of the first section with a new title is added as the second, and the refresh is
		// expected to show 8 banners instead of 7.
		Map<String, String> row = new LinkedHashMap<String, String>(server.store.home.sections.get(0));
		row.put("title", "新春特卖");
		server.store.home.sections.add(1, row);
		try {
			((Index) a.getContainer().getCurrentWgt()).onHeaderRefresh((PullToRefreshView) a.findViewById(R.id.index_pullrefresh));
			until(() -> banners(a) == 8);
		} finally {
			// Removed even on failure, so later tests on the shared server see 7 banners again.
			server.store.home.sections.remove(row);
		}
		until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, bar(a).getChildCount());
	}

	@Test
	public void tappingBannerOrEntryOpensItsTarget() throws Exception {
		WorkingActivity a = home();
		Index index = (Index) a.getContainer().getCurrentWgt();
		index.onChildClick(null, 0, 2);
		ListView list = products(a, 2);
		assertEquals("烟台红富士苹果 5斤装", name(list, 0));
		index.onChildClick(null, 1, 2);
		Action act = started(a);
		assertEquals(WGT + "PrdDetail", act.wgtClass);
		assertEquals("1003", act.parameters.get("listId"));
		button(a, "0002").performClick();
		assertEquals("prd_list_fruit", started(a).parameters.get("indexKey"));
	}

	@Test
	public void quickBarOpensHistoryAndTargets() throws Exception {
		WorkingActivity a = home();
		// Preset viewed-product ids, which the history entry "0001" lists, banana first.
		a.getSharedPreferences("ulePreferences", Context.MODE_PRIVATE).edit().putString("list_id_history", "1002,1001").commit();
		button(a, "0001").performClick();
		ListView list = products(a, 2);
		assertEquals("海南香蕉 3斤装", name(list, 0));
		button(a, "0003").performClick();
		// Without a signed-in user "0003" shows Login; back returns to the home page before the
		// next tap.
		assertTrue(a.getContainer().getCurrentWgt() instanceof Login);
		a.getContainer().back();
		button(a, "0004").performClick();
		assertTrue(a.getContainer().getCurrentWgt() instanceof IndexMore);
	}

	/** The wgt that a tap on the home page showed: on top of the activity it started, else of the home's. */
	static BaseWgt opened(WorkingActivity a) throws Exception {
		// Consumes the launch; with none, the tap is taken to have switched the home container in
		// place. Otherwise the started activity is built by class name and the first WGTContainer
		// in its window gives the shown wgt.
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null)
			return a.getContainer().getCurrentWgt();
		Activity host = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		return PromoTest.all(host.getWindow().getDecorView(), WGTContainer.class).get(0).getCurrentWgt();
	}

	@Test
	public void homeEntriesOpenTheirScreens() throws Exception {
		PostLifeApplication.domainUser.userID = "100001";
		PostLifeApplication.domainUser.userToken = "t1";
		WorkingActivity a = home();
		Index index = (Index) a.getContainer().getCurrentWgt();
		String[] banners = { "Activities", "FamousSaleEx", "BrandStoreWgt", "GetCoupon", "FriendsPaidItem" };
		for (int i = 0; i < banners.length; i++) {
			index.onChildClick(null, i + 2, 7);
			assertEquals(banners[i], opened(a).getClass().getSimpleName());
		}
		String[] fast = { "LifePayment 水费", "LifePayment 电费", "LifePayment 燃气费", "LifePayment 有线电视", "LifePayment 固话",
				"MobileRecharge", "MyTrack", "PersonShowBindPostCard" };
		BaseWgt w = null;
		for (int i = 0; i < fast.length; i++) {
			// Switching back to Index before each tap matters because some entries replace the
			// current wgt in place.
			a.getContainer().switchView(Index.class);
			// %04d turns 5 to 12 into the ids "0005" to "0012".
			button(a, String.format("%04d", i + 5)).performClick();
			w = opened(a);
			// The LifePayment screens share one class and differ only by title, so their title
			// joins the compared name.
			assertEquals(fast[i], w instanceof LifePayment ? "LifePayment " + w.titleString() : w.getClass().getSimpleName());
		}
		// w is the last screen opened, PersonShowBindPostCard, whose bind button moves its own
		// container on to PersonBindPost.
		w.findViewById(R.id.post_pay_bind).performClick();
		assertTrue(w.container.getCurrentWgt() instanceof PersonBindPost);
		// the promotions page leads on to its events
		index.onChildClick(null, 2, 7);
		ListView list = (ListView) a.findViewById(R.id.activities_lv);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// The list's adapter is a HeaderViewListAdapter, whose wrapped adapter holds only the
		// groups.
		ListAdapter groups = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Set<String> events = new TreeSet<String>();
		// Each group view is built with getView and every view tagged with an IndexActivity is
		// clicked; the TreeSet sorts and drops duplicates, so the string check ignores click
		// order.
		for (int g = 0; g < groups.getCount(); g++)
			for (View v : PromoTest.all(groups.getView(g, null, list), View.class))
				if (v.getTag() instanceof IndexActivity) {
					v.performClick();
					events.add(opened(a).getClass().getSimpleName());
				}
		assertEquals("[ExemptionPostageWgt, MidAutumnEvent, SecKillWgt]", events.toString());
	}

	@Test
	public void morePageListsItsEntriesAndOpensThem() throws Exception {
		WorkingActivity a = home();
		a.getContainer().switchView(IndexMore.class);
		ViewGroup apps = (ViewGroup) a.findViewById(R.id.more_app_recommend);
		// Waits for one recommendation row holding two apps.
		until(() -> apps.getChildCount() == 1 && ((ViewGroup) apps.getChildAt(0)).getChildCount() == 2);
		a.findViewById(R.id.more_call_service).performClick();
		assertEquals("tel:555-0100", shadowOf(a).getNextStartedActivity().getData().toString());
		a.findViewById(R.id.more_about_ule).performClick();
		assertTrue(a.getContainer().getCurrentWgt() instanceof About);
	}

	@Test
	public void scannedCodeOpensItsTarget() throws Exception {
		WorkingActivity a = home();
		QrCodeHelper.processBarcode(a, "6920000010035");
		// A product barcode opens a product list whose second item is checked.
		assertEquals("五常大米 5斤", name(products(a, 2), 1));
		// A URL on this host switches the home container to IndexMore, while a URL on another host
		// is expected to start an activity whose data is the URL itself.
		QrCodeHelper.processBarcode(a, "http://qr.shop.example/more");
		until(() -> a.getContainer().getCurrentWgt() instanceof IndexMore);
		QrCodeHelper.processBarcode(a, "http://elsewhere.example/page");
		// peek leaves the launch recorded for the get on the next line.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("http://elsewhere.example/page", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** 我的 → 二维码, the scanner answering the code. */
	static void scan(WorkingActivity a, String code) {
		a.findViewById(R.id.goQrcode).performClick();
		// The goQrcode click starts the dummy activity, whose own request for a result is answered
		// with RESULT_OK and the code under "SCAN_RESULT".
		DummyActivityForResultActy d = Robolectric.buildActivity(DummyActivityForResultActy.class, shadowOf(a).getNextStartedActivity()).setup().get();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	@Test
	public void personalCentreScanOpensProductsOrShowsTheListsMessage() throws Exception {
		// Built without home(), and the fifth footer button opens the personal centre.
		WorkingActivity a = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.main_footer)).getChildAt(4).performClick();
		scan(a, "6920000099999");
		ActivityController<ProductActivity> p = Robolectric.buildActivity(ProductActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		until(() -> "没有找到该条码的商品".equals(ShadowToast.getTextOfLatestToast()));
		// The first product activity is destroyed once its toast shows, before the second scan.
		p.destroy();
		scan(a, "6920000010035");
		assertEquals("五常大米 5斤", name(products(a, 2), 1));
	}

	@Test
	public void scannedCodeVotesOrAddsStoreFavourite() throws Exception {
		WorkingActivity a = home();
		UserInfo u = PostLifeApplication.domainUser;
		u.userID = "100001";
		u.userToken = "t1";
		u.bindMobile = "1";
		String page = "http://mw.shop.example/mobile/downloadApp.do?";
		// The first vote shows a success toast and opens ProductDetail; the identical second vote
		// gets an "already voted" dialog, so the server keeps the vote between calls.
		QrCodeHelper.processBarcode(a, page + "act=vote&wishId=7&wisherId=100002&itemId=2003");
		until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(WGT + "ProductDetail", started(a).wgtClass);
		QrCodeHelper.processBarcode(a, page + "act=vote&wishId=7&wisherId=100002&itemId=2003");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已经为这个心愿投过票了".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		QrCodeHelper.processBarcode(a, page + "act=qrstore&storeId=501");
		assertEquals("501", started(a).parameters.get("storeId"));
		// The favourite is added after the store launch, so the test waits for the user's key on
		// the server. Exactly [501] is expected, so the shared server must hold no other favourite
		// for this user.
		until(() -> server.store.home.storeFavorites.containsKey("100001"));
		assertEquals("[501]", server.store.home.storeFavorites.get("100001").toString());
	}

	@Test
	public void serverErrorShowsTheErrorText() throws Exception {
		// Stopping the shared server makes every request fail; the finally block restarts it for
		// the tests that follow.
		server.stop();
		try {
			WorkingActivity a = Robolectric.buildActivity(WorkingActivity.class).setup().get();
			String text = a.getString(R.string.net_error);
			until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
			// 0, not -1: the pager has an adapter, but with no banners in it.
			assertEquals(0, banners(a));
		} finally {
			server.start(UleServer.PORT);
		}
	}
}
