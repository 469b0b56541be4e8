/*
 * Drives the My orders screens under Robolectric against a local UleServer, signed in through the
 * real login service before each test. start binds the server, logs in and calls open, which
 * builds a WorkingActivity showing PersonalOrderList. open keeps the container in c and the wgt in
 * list, and the helpers read both; friendPayOrder and open replace them. Tests switch tabs with
 * tab, build rows with row, check the wgt on top with on, and read or change the store's orders to
 * confirm what the screens sent. friendPayOrder and invite follow friend pay from a home banner
 * through the share to the pay screen.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentListService;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.ule.domain.CommentsViewModle;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.activity.LogisticsDetailActivity;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.IndexScrollAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.PacketLogistic;
import com.norvavel.ule.lifepay.ule.ui.component.PaidOrder;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.component.WaitPaidOrder;
import com.norvavel.ule.lifepay.ule.ui.component.WaitReceiveOrder;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.stubserver.UleServer;

import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My orders, signed in as 100001 with the stub server's orders: opened as the home fast bar opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class MyOrdersTest {
	UleServer server;
	PostLifeApplication app;
	/**
	 * Container of the host the test currently drives. open and friendPayOrder replace it, and on
	 * reads it.
	 */
	WGTContainer c;
	/**
	 * The PersonalOrderList that open put on top; tab and the order pages are searched under it.
	 */
	PersonalOrderList list;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		// Retries every 500 ms. The throw comes when i equals 120, after 120 sleeps, about a
		// minute in all.
		for (int i = 0;; i++) {
			try {
				server.start(UleServer.PORT);
				break;
			} catch (BindException e) {
				if (i == 120)
					throw e;
				Thread.sleep(500);
			}
		}
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Logs out first, so the login below decides the session.
		app.LogOut();
		AsyncShoppingLoginByMobileService login = new AsyncShoppingLoginByMobileService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", "", "",
				DESSecret.encryptDES("13800000001", PostLifeApplication.password, PostLifeApplication.iv),
				DESSecret.encryptDES("abc123", PostLifeApplication.password, PostLifeApplication.iv));
		login.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, UserViewModle item) { app.loginSuccess(item.UserInfo); }
			public void Failure(httptaskresult r) {}
		});
		login.getData();
		// A failed login fails the test here, before open runs.
		assertTrue(await(() -> app.islogin()));
		open();
	}

	/** Opens My orders in a new host, as the home fast bar opens it. */
	void open() {
		Action act = new Action();
		act.actyName = WorkingActivity.class.getName();
		act.wgtClass = PersonalOrderList.class.getName();
		// The intent is built with the application as its context rather than an activity.
		Intent intent = new Intent(app, WorkingActivity.class).putExtra("launch_action", act);
		c = Robolectric.buildActivity(WorkingActivity.class, intent).setup().visible().get().getContainer();
		list = (PersonalOrderList) c.getCurrentWgt();
	}

	@After
	public void stop() {
		server.stop();
	}

	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// idleFor also moves the looper clock 10 ms on each pass, so delayed posts run as well
			// as those already due. It makes up to 1000 passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** The first view of the class under root, depth first. */
	static <T> T find(View root, Class<T> cls) {
		// Pre-order: root itself is checked first, and the first match under it stops the search.
		// It returns null when nothing under root is of cls.
		if (cls.isInstance(root))
			return cls.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T t = find(((ViewGroup) root).getChildAt(i), cls);
			if (t != null)
				return t;
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks child i of the first child of the first UleViewPager under list, so open must have
	 * set list first.
	 */
	void tab(int i) {
		((ViewGroup) find(list, UleViewPager.class).getChildAt(0)).getChildAt(i).performClick();
	}

	/** The row the list's adapter makes for the position, its listeners bound. */
	static View row(View page, int position) {
		// The first ListView under page, searched depth first.
		ListView lv = find(page, ListView.class);
		return lv.getAdapter().getView(position, null, lv);
	}

	Map<String, String> order(String esc) {
		// Looks the order up in the store by esc_orderid, so assertions see what the server holds
		// rather than what the screen shows.
		return server.store.orders.find(server.store.orders.orders, "esc_orderid", esc);
	}

	boolean on(Class<?> cls) {
		// True when the wgt on top of c is of cls. c must be the container of the host being
		// driven.
		return cls.isInstance(c.getCurrentWgt());
	}

	/**
	 * From the home's 找朋友代付 banner to its first product, whose 找朋友代付 leads to the order confirmation; the order placed
	 * there, which the pay screen shows.
	 */
	Map<String, String> friendPayOrder() throws InterruptedException {
		// A WorkingActivity built with no intent shows the home page with its banners.
		WorkingActivity home = Robolectric.buildActivity(WorkingActivity.class).setup().visible().get();
		ViewPager banners = (ViewPager) home.findViewById(R.id.index_big_pager);
		assertTrue(await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 7));
		// Jumps to banner 6 without scrolling, and the wait makes sure its page exists before the
		// tap.
		banners.setCurrentItem(6, false);
		assertTrue(await(() -> ((IndexScrollAdapter) banners.getAdapter()).getChild(6) != null));
		PromoTest.tap(((IndexScrollAdapter) banners.getAdapter()).getChild(6));
		// The banner starts ProductActivity, which is built from the next started intent.
		ProductActivity p = Robolectric.buildActivity(ProductActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GridView goods = (GridView) p.findViewById(R.id.friend_pay_item_gv);
		// Waits until there are three goods and the first is shown, then taps the first.
		assertTrue(await(() -> goods.getChildCount() == 3 && PromoTest.shown(goods.getChildAt(0))));
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		PrdDetail d = (PrdDetail) p.getWgtContainer().getCurrentWgt();
		assertTrue(await(() -> text(d, R.id.prdDetial_salePrice_tv).length() > 0));
		assertEquals("找朋友代付", text(d, R.id.prdDetail_toPay_now_text));
		PromoTest.tap(d.findViewById(R.id.prdDetail_toPay_now));
		// peek leaves the intent on the queue, so getNextStartedActivity below can take it.
		assertTrue(await(() -> shadowOf(p).peekNextStartedActivity() != null));
		// c now points at ShoppingActivity's container, and on and the rest of the flow use it.
		c = (WGTContainer) Robolectric.buildActivity(ShoppingActivity.class, shadowOf(p).getNextStartedActivity()).setup().get()
				.findViewById(R.id.shopping_container);
		assertTrue(await(() -> on(OrderConfirm.class) && text(c.getCurrentWgt(), R.id.oc_totalprice).equals("￥47.90")));
		PromoTest.tap(c.getCurrentWgt().findViewById(R.id.goOrderToPay));
		assertTrue(await(() -> on(OrderToPay.class)));
		// The last order in the store is the one just placed. Its buyerNote and amount are checked
		// together as one string.
		Map<String, String> order = server.store.orders.orders.get(server.store.orders.orders.size() - 1);
		assertEquals("DAIGOUORDER 47.90", order.get("buyerNote") + " " + order.get("order_amount"));
		return order;
	}

	/**
	 * Taps friend pay on the pay screen, then the first share channel it offers; the share runs in WXEntryActivity, which gets
	 * the result given.
	 */
	void invite(int result) throws InterruptedException {
		// Kept so the wait below can tell the share popup apart from any older one.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		assertTrue(await(() -> c.getCurrentWgt().findViewById(R.id.pay_method_friend).getWidth() > 0)); // laid out
		PromoTest.tap(c.getCurrentWgt().findViewById(R.id.pay_method_friend));
		assertTrue(await(() -> shadowOf(app).getLatestPopupWindow() != before));
		// The popup's first Button is the first share channel it offers.
		find(shadowOf(app).getLatestPopupWindow().getContentView(), Button.class).performClick();
		Intent i;
		// Skips the started intents until the one for WXEntryActivity, taking each one off the
		// queue.
		while (!(i = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(WXEntryActivity.class.getName()))
			;
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		// Gives the share activity the result of the activity it started. In the test below,
		// RESULT_OK leads to FriendPayInvitedSuccess and RESULT_CANCELED to
		// FriendPayInvitedFailure.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), result, null);
	}

	@Test
	public void orderListsByStatePageAndOpenDetail() throws Exception {
		// The all-orders page is a PaidOrder, and its first page has 10 rows.
		ListView all = find(find(list, PaidOrder.class), ListView.class);
		assertTrue(await(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10));
		// Selecting row 9, the last, loads the next page and brings the count to 12.
		all.setSelection(9);
		assertTrue(await(() -> all.getAdapter().getCount() == 12));
		tab(1);
		ListView shipped = find(find(list, WaitReceiveOrder.class), ListView.class);
		// Tab 1 shows four shipped orders, and tab 0 the three unpaid ones.
		assertTrue(await(() -> shipped.getAdapter() != null && shipped.getAdapter().getCount() == 4));
		tab(0);
		ListView unpaid = find(find(list, WaitPaidOrder.class), ListView.class);
		assertTrue(await(() -> unpaid.getAdapter() != null && unpaid.getAdapter().getCount() == 3));
		// Row 0 of the unpaid list opens OrderDetail at once, for order E9001.
		unpaid.performItemClick(row(find(list, WaitPaidOrder.class), 0), 0, 0);
		assertTrue(on(OrderDetail.class));
		assertEquals("E9001", text(c.getCurrentWgt(), R.id.orderDetail_orderNumbers_tv));
		// back returns to the list so the pull below acts on it.
		c.back();
		server.store.accounts.user("userID", "100001").put("userID", "100099"); // the refresh gets an error code
		PullToRefreshView pull = find(find(list, WaitPaidOrder.class), PullToRefreshView.class);
		long t = SystemClock.uptimeMillis();
		// Drags down from y 0 to 400 with one timestamp to pull for a refresh. The refresh fails
		// for the changed user id, and the app switches to Login.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		assertTrue(await(() -> on(Login.class)));
		// After the failed refresh the unpaid page still holds the same ListView object.
		assertEquals(unpaid, find(find(list, WaitPaidOrder.class), ListView.class));
	}

	@Test
	public void payUnpaidOrdersTogether() throws Exception {
		tab(0);
		WaitPaidOrder unpaid = find(list, WaitPaidOrder.class);
		assertTrue(await(() -> find(unpaid, ListView.class).getAdapter().getCount() == 3));
		// Choosing rows 0 and 1 and then total pay asks the server to combine their orders.
		row(unpaid, 0).findViewById(R.id.wpo_choose_layout).performClick();
		row(unpaid, 1).findViewById(R.id.wpo_choose_layout).performClick();
		unpaid.findViewById(R.id.wpo_totalPay_btn).performClick();
		assertTrue(await(() -> on(OrderToPay.class)));
		assertEquals(1, server.store.orders.combines.size());
		// One combine was stored, holding E9001 and E9002 in that order.
		assertEquals("[E9001, E9002]", server.store.orders.combines.values().iterator().next().toString());
	}

	@Test
	public void cancelThenConfirmReceipt() throws Exception {
		PaidOrder all = find(list, PaidOrder.class);
		assertTrue(await(() -> find(all, ListView.class).getAdapter().getCount() == 10));
		// Row 4 is order E9005. The row is built once and its button is clicked twice.
		View shipped = row(all, 4);
		assertEquals("E9005", text(shipped, R.id.order_id));
		shipped.findViewById(R.id.order_operate_button).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancelling the dialog leaves the store status at 5. Confirming sets it to 7 and opens
		// OrderComment.
		ask.findViewById(R.id.tb_cancel).performClick();
		assertEquals("5", order("E9005").get("order_status"));
		shipped.findViewById(R.id.order_operate_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tb_confirm).performClick();
		assertTrue(await(() -> on(OrderComment.class)));
		assertEquals("7", order("E9005").get("order_status"));
	}

	@Test
	public void commentOnReceivedOrderIsListed() throws Exception {
		PaidOrder all = find(list, PaidOrder.class);
		assertTrue(await(() -> find(all, ListView.class).getAdapter().getCount() == 10));
		// Row 8's operate button opens the comment screen for that order.
		row(all, 8).findViewById(R.id.order_operate_button).performClick();
		// Also waits for the comment field, because the screen's content comes after it opens.
		assertTrue(await(() -> on(OrderComment.class) && find(c.getCurrentWgt(), EditText.class) != null));
		find(c.getCurrentWgt(), EditText.class).setText("苹果又甜又脆");
		c.getCurrentWgt().findViewById(R.id.oec_submit_comment).performClick();
		assertTrue(await(() -> on(PersonalOrderList.class)));
		CommentsViewModle[] got = new CommentsViewModle[1];
		// Asks the comment list service itself for 1001's comments, page 1 with 10 per page, to
		// see that the server stored the text.
		AsyncShoppingCommentListService s = new AsyncShoppingCommentListService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", "", "", "1001", 1, 10);
		s.setCommentListServiceLinstener(new AsyncShoppingCommentListService.CommentListServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Failure(httptaskresult r) {}
			public void Success(httptaskresult r, CommentsViewModle item) { got[0] = item; }
		});
		s.getData();
		assertTrue(await(() -> got[0] != null));
		assertEquals("苹果又甜又脆", got[0].commentInfo.get(0).commentContent);
	}

	@Test
	public void logisticsAndPackagesShowShipments() throws Exception {
		tab(1);
		WaitReceiveOrder shipped = find(list, WaitReceiveOrder.class);
		assertTrue(await(() -> find(shipped, ListView.class).getAdapter().getCount() == 4));
		// Row 2's logistics button opens MyPackage at once, but its PacketLogistic loads later.
		row(shipped, 2).findViewById(R.id.wr_logistic_btn).performClick();
		assertTrue(on(MyPackage.class));
		assertTrue(await(() -> find(c.getCurrentWgt(), PacketLogistic.class) != null));
		PacketLogistic track = find(c.getCurrentWgt(), PacketLogistic.class);
		assertTrue(await(() -> ((LinearLayout) track.findViewById(R.id.logisticInfo_logisticDetail_lly)).getChildCount() == 3));
		assertEquals("中通快递", text(track, R.id.logisticInfo_logisticCompany_TV));
		// LogisticsDetailActivity is opened directly with package P9006 and logistics id SF, and
		// it shows one record.
		Intent intent = new Intent(app, LogisticsDetailActivity.class).putExtra(LogisticsDetailActivity.PACKAGE, "P9006")
				.putExtra(LogisticsDetailActivity.LGID, "SF");
		Activity detail = Robolectric.buildActivity(LogisticsDetailActivity.class, intent).setup().get();
		assertTrue(await(() -> ((LinearLayout) detail.findViewById(R.id.logisticInfo_logisticDetail_lly)).getChildCount() == 1));
		assertEquals("南京,已发货", text(detail.getWindow().getDecorView(), R.id.logistic_itemInfo_tv));
	}

	/**
	 * 100001 asks for friend pay from a product, and cancels one invite's share; 乐乐 finds the order once under 送礼订单 and
	 * pays it by Ule card.
	 */
	@Test
	public void friendPaysAnOrderAskedForFromAProduct() throws Exception {
		// The order the pay screen shows. c now points at ShoppingActivity's container.
		Map<String, String> asked = friendPayOrder();
		invite(Activity.RESULT_OK);
		// A completed share leads to FriendPayInvitedSuccess, whose button returns to OrderToPay.
		// A width above 0 means the button is laid out before the tap.
		assertTrue(await(() -> on(FriendPayInvitedSuccess.class) && c.getCurrentWgt().findViewById(R.id.friend_pay_directed).getWidth() > 0));
		PromoTest.tap(c.getCurrentWgt().findViewById(R.id.friend_pay_directed));
		assertTrue(on(OrderToPay.class));
		// A cancelled share leads to FriendPayInvitedFailure, yet the store records both invites.
		invite(Activity.RESULT_CANCELED);
		assertTrue(on(FriendPayInvitedFailure.class));
		assertEquals(2, server.store.myOrders.invites.size());
		app.LogOut();
		// The second user signs in through a Login wgt put on the same container.
		Login login = (Login) c.switchView(Login.class);
		((EditText) login.findViewById(R.id.user)).setText("lele@mail.example");
		((EditText) login.findViewById(R.id.pw)).setText("lele888");
		login.findViewById(R.id.login_login).performClick();
		assertTrue(await(() -> app.islogin()));
		// A new host for the second user; open replaces c and list.
		open();
		tab(3);
		ViewGroup pages = find(list, ViewPager.class);
		int n = 0;
		// The gifts page is the first ListView child of the ViewPager after tab 3 is chosen.
		while (!(pages.getChildAt(n) instanceof ListView))
			n++;
		ListView gifts = (ListView) pages.getChildAt(n);
		assertTrue(await(() -> gifts.getAdapter().getCount() == 1));
		// Tapping the row's title opens FriendPayOrderDetail for the order that was asked for.
		row(gifts, 0).findViewById(R.id.order_main_title).performClick();
		FriendPayOrderDetail detail = (FriendPayOrderDetail) c.getCurrentWgt();
		assertEquals(asked.get("esc_orderid"), text(detail, R.id.orderDetail_orderNumbers_tv));
		((EditText) detail.findViewById(R.id.friend_want_to_pay)).setText("47.90");
		detail.findViewById(R.id.friend_orderDetail_toPay_tv).performClick();
		c.getCurrentWgt().findViewById(R.id.pay_method_ulecard).performClick();
		PayByUleCard card = (PayByUleCard) c.getCurrentWgt();
		((EditText) card.findViewById(R.id.uleLayout_cardbind_no)).setText("8800000000000003");
		((EditText) card.findViewById(R.id.uleLayout_cardbind_pw)).setText("333333");
		// Binding card 8800000000000003 with its password pays the order. PaySuccess follows, and
		// the order map read at the start must then show status 4.
		card.findViewById(R.id.ulelayout_cardbind_button).performClick();
		assertTrue(await(() -> on(PaySuccess.class)));
		assertEquals("4", asked.get("order_status"));
	}
}
