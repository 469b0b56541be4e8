/*
 * Drives the life-payment, life-order, mobile-recharge and post-office screens under Robolectric
 * against a local UleServer, whose store each test reads and edits directly. start binds the
 * server, logs out, then logs in through the real login service and waits for the session, so each
 * test begins signed in; stop releases the port. Screens are built as activities from the intents
 * the app starts, and results between them are handed over by hand with receiveResult. await pumps
 * the main looper until a condition holds, and text, find, row and rightView read the views the
 * same way in every test.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.AddressChooseActivity;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.LifeActivity;
import com.norvavel.ule.lifepay.ule.ui.LifeOrderDetailActivity;
import com.norvavel.ule.lifepay.ule.ui.LifeOrderListActivity;
import com.norvavel.ule.lifepay.ule.ui.LifeRebate;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.stubserver.LifeHandlers;
import com.norvavel.ule.stubserver.UleServer;

import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Life payment, its orders, mobile recharge and nearby post offices, signed in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class LifeTest {
	/**
	 * A new server for each test; its store holds the accounts, orders, coupons and Ule cards that
	 * assertions read after a screen acts.
	 */
	UleServer server;
	/**
	 * Shortcut to the store's life-payment data, whose orders and rechargeOrders lists grow as the
	 * screens place orders.
	 */
	LifeHandlers.Life life;
	PostLifeApplication app;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		// Retries the bind until the port is free. The throw comes when i reaches 601, after 601
		// sleeps of 100 ms, about a minute in all.
		for (int i = 0;; i++) {
			try {
				server.start(UleServer.PORT);
				break;
			} catch (BindException e) { // another run has the port for a while
				if (i > 600)
					throw e;
				Thread.sleep(100);
			}
		}
		life = server.store.life;
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Clears any session left in the application, so the login below is what signs the test
		// in.
		app.LogOut();
		// The mobile number and the password go DES-encrypted with the application's own password
		// and iv.
		AsyncShoppingLoginByMobileService login = new AsyncShoppingLoginByMobileService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", "", "",
				DESSecret.encryptDES("13800000001", PostLifeApplication.password, PostLifeApplication.iv),
				DESSecret.encryptDES("abc123", PostLifeApplication.password, PostLifeApplication.iv));
		login.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			// Only Success acts: it hands the user info to the application, which is what islogin
			// then reports.
			public void Success(httptaskresult r, UserViewModle item) { app.loginSuccess(item.UserInfo); }
			public void Failure(httptaskresult r) {}
		});
		// getData answers off the main thread. The await below pumps the main looper until the
		// session is set, so a failed login fails the test here.
		login.getData();
		assertTrue(await(() -> app.islogin()));
	}

	@After
	public void stop() {
		// Frees the port so the next test's start can bind it.
		server.stop();
	}

	/**
	 * Polls up to 1000 times. Each pass idles the main looper first, so callbacks posted by the
	 * server's answers run, then checks, then sleeps 10 ms. It returns false after about 10 s of
	 * sleep.
	 */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * Throws ClassCastException if the view isn't a TextView, and NullPointerException if root has
	 * no view with that id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the toasts before the click so an older toast can't satisfy the wait. It returns the
	 * text of the newest toast.
	 */
	static String toastAfter(View v) throws InterruptedException {
		int n = ShadowToast.shownToastCount();
		v.performClick();
		assertTrue(await(() -> ShadowToast.shownToastCount() > n));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first view under root that matches. */
	static View find(View root, Predicate<View> p) {
		// Pre-order, depth first: root itself is tested before its children, and the first match
		// ends the search. It returns null when nothing matches.
		if (p.test(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), p);
			if (v != null)
				return v;
		}
		return null;
	}

	/** What the wgt on top put at the right of the title bar. */
	static View rightView(WGTContainer c) {
		// Takes child 0 of view_right, so the wgt must already have put its view there.
		return ((ViewGroup) c.findViewById(R.id.view_right)).getChildAt(0);
	}

	static View row(ListView list, int position) {
		// A fresh row from the adapter with no view to recycle, not the one on screen. Clicks on
		// it still reach the listeners the adapter binds.
		return list.getAdapter().getView(position, null, list);
	}

	/** The life payment wgt of a kind of payment, opened as the personal centre opens it. */
	LifePayment openLifePayment(Activity[] host, String subType) throws InterruptedException {
		// The Action that LifeActivity reads from the launch_action extra. It names LifePayment as
		// the wgt and puts the subtype under lifepaytype.
		Action act = new Action();
		act.actyName = LifeActivity.class.getName();
		act.wgtClass = LifePayment.class.getName();
		act.parameters.put("lifepaytype", subType);
		// host is an out-parameter, because the caller needs the activity to catch the intents it
		// starts.
		host[0] = Robolectric.buildActivity(LifeActivity.class, new Intent().putExtra("launch_action", act)).setup().visible().get();
		WGTContainer c = (WGTContainer) host[0].findViewById(R.id.shopping_container);
		LifePayment pay = (LifePayment) c.getCurrentWgt();
		// A non-empty company name shows that the default company for the subtype has loaded.
		assertTrue(await(() -> text(pay, R.id.company).length() > 0));
		return pay;
	}

	@Test
	public void choosesCityCompanyAndAccountSeesBillAndOrders() throws Exception {
		Activity[] host = new Activity[1];
		LifePayment pay = openLifePayment(host, "1103");
		assertEquals("上海市-上海", text(pay, R.id.area));
		// the city: the area chooser lists the provinces with their cities and answers the one tapped
		pay.findViewById(R.id.area_input).performClick();
		// Clicking the area input starts the chooser for a result, and the test builds that
		// activity itself from the intent.
		Intent go = shadowOf(host[0]).getNextStartedActivityForResult().intent;
		AddressChooseActivity choose = Robolectric.buildActivity(AddressChooseActivity.class, go).setup().get();
		ListView provinces = (ListView) choose.findViewById(R.id.ac_province_lv);
		// The store offers two provinces. The loop below finds 上海市's row by its name rather than
		// by its position.
		assertTrue(await(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 2));
		int sh = 0;
		while (!text(row(provinces, sh), R.id.ac_province_name).equals("上海市"))
			sh++;
		GridView cities = (GridView) row(provinces, sh).findViewById(R.id.ac_city_grid);
		// Tapping the first city finishes the chooser with its answer. receiveResult then delivers
		// that answer to the host, because the two activities were built apart.
		cities.getAdapter().getView(0, null, cities).performClick();
		assertTrue(choose.isFinishing());
		shadowOf(host[0]).receiveResult(go, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// the company
		pay.findViewById(R.id.company_input).performClick();
		Dialog companies = ShadowDialog.getLatestDialog();
		ListView list = (ListView) companies.findViewById(R.id.spinner_dialog_list);
		assertEquals(2, list.getCount());
		// Position 1 picks the second of the two companies.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("上海浦东燃气", text(pay, R.id.company));
		// the account's bill
		View post = pay.findViewById(R.id.postpayment);
		((EditText) post.findViewById(R.id.family_id_input)).setText("6600112233");
		post.findViewById(R.id.family_id_input_confirm).performClick();
		// Waits for the bill query to answer; account 6600112233 owes 66.60 in total.
		assertTrue(await(() -> text(pay, R.id.bill_total_amount).equals("66.60")));
		ViewGroup bills = (ViewGroup) pay.findViewById(R.id.postpayment_container);
		// The bill container holds three children, and the notice of child 2 is checked.
		assertEquals(3, bills.getChildCount());
		assertEquals("6月需缴费", text(bills.getChildAt(2), R.id.item_bill_notice));
		// a deductible coupon of the user
		pay.findViewById(R.id.coupon_input_confirm).performClick();
		Intent rebate = shadowOf(host[0]).getNextStartedActivityForResult().intent;
		LifeRebate coupons = Robolectric.buildActivity(LifeRebate.class, rebate).setup().get();
		ListView couponList = (ListView) coupons.findViewById(R.id.rebate_list);
		// One coupon is offered. Picking it and passing the result back fills coupon_input with
		// its code.
		assertTrue(await(() -> couponList.getAdapter() != null && couponList.getCount() == 1));
		couponList.performItemClick(row(couponList, 0), 0, 0);
		shadowOf(host[0]).receiveResult(rebate, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("LV000001", text(pay, R.id.coupon_input));
		// the order, then the payment
		pay.findViewById(R.id.btn_pay).performClick();
		WGTContainer c = (WGTContainer) host[0].findViewById(R.id.shopping_container);
		assertTrue(await(() -> c.getCurrentWgt() instanceof OrderToPay));
		// The newest life order is the one just placed. Its amount of 63.60 is the bill's 66.60
		// less 3.00, so the coupon was taken off, and the coupon's status in the store becomes 1.
		Map<String, String> order = life.orders.get(life.orders.size() - 1);
		assertEquals("6600112233", order.get("billKey"));
		assertEquals("63.60", order.get("amount"));
		assertEquals("1", server.store.orders.find(server.store.orders.coupons, "code", "LV000001").get("status"));
		assertEquals("3", order.get("status"));
	}

	@Test
	public void emptyOrWrongAccountIsRefused() throws Exception {
		LifePayment pay = openLifePayment(new Activity[1], "1101");
		assertEquals("上海市自来水公司", text(pay, R.id.company));
		View post = pay.findViewById(R.id.postpayment);
		View confirm = post.findViewById(R.id.family_id_input_confirm);
		// With the account field empty, confirm is refused by a toast.
		assertEquals("请输入正确的户号", toastAfter(confirm));
		((EditText) post.findViewById(R.id.family_id_input)).setText("999");
		// 999 reaches the server, which has no such account.
		assertEquals("户号不存在，请核对后重新输入", toastAfter(confirm));
		((EditText) post.findViewById(R.id.family_id_input)).setText("310005678");
		confirm.performClick();
		// 310005678 exists but owes nothing, so the total shown is 0.00.
		assertTrue(await(() -> text(pay, R.id.bill_total_amount).equals("0.00")));
		// Paying must then be refused by a toast and create no order, so the order count before
		// and after must match.
		int orders = life.orders.size();
		assertEquals("该户号暂无欠费", toastAfter(pay.findViewById(R.id.btn_pay)));
		assertEquals(orders, life.orders.size());
	}

	@Test
	public void orderListAndDetailGoToPay() throws Exception {
		// The list loads the user's two life orders from the store.
		LifeOrderListActivity acty = Robolectric.buildActivity(LifeOrderListActivity.class).setup().visible().get();
		ListView list = (ListView) acty.findViewById(R.id.order_list);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("户号5566778899", text(row(list, 0), R.id.order_type));
		assertEquals("未缴费", text(row(list, 0), R.id.order_cost_state));
		// Tapping row 0 starts the detail activity, which the test builds from the intent it
		// started.
		list.performItemClick(row(list, 0), 0, 0);
		Intent detail = shadowOf(acty).getNextStartedActivity();
		LifeOrderDetailActivity d = Robolectric.buildActivity(LifeOrderDetailActivity.class, detail).setup().get();
		assertEquals("-88.00元", text(d.getWindow().getDecorView(), R.id.pay_amount));
		assertEquals("燃气费", text(d.getWindow().getDecorView(), R.id.pay_subtype));
		// Go pay starts ProductActivity. Its Action carries an OrderPayParams holding the order's
		// pay certificate.
		d.findViewById(R.id.order_start_gopay).performClick();
		Intent go = shadowOf(d).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), go.getComponent().getClassName());
		Action act = (Action) go.getSerializableExtra("launch_action");
		assertEquals(OrderToPay.class.getName(), act.wgtClass);
		assertEquals("L20140701002", ((OrderToPay.OrderPayParams) act.parameters.get("orderParam")).payCertificate);
		// Adds 23 copies of the first order, with i running from 10 to 32. The ids run from
		// L20140501010 to L20140501032 and the times from 10:10 to 10:32, all the same length, and
		// the store then holds 25 orders.
		for (int i = 10; i < 33; i++) {
			// Copied into a new map, so changing the id and the time leaves order 0 as it was.
			Map<String, String> o = new HashMap<String, String>(life.orders.get(0));
			o.put("escOrderid", "L201405010" + i);
			o.put("orderCreateTime", "2014-05-01 10:" + i + ":00");
			life.orders.add(o);
		}
		ListView more = (ListView) Robolectric.buildActivity(LifeOrderListActivity.class).setup().visible().get().findViewById(R.id.order_list);
		// A new list activity loads its first page: 20 of the 25 orders.
		assertTrue(await(() -> more.getAdapter() != null && more.getAdapter().getCount() == 20));
		// Selecting the last row and idling lays the list out at its end, where the drag below can
		// ask for more.
		more.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		int top = more.getFirstVisiblePosition();
		long t = SystemClock.uptimeMillis();
		// Drags from y 200 up to 100 with one shared timestamp. The next page adds the remaining 5
		// orders, so the count goes from 20 to 25.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			more.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		assertTrue(await(() -> more.getAdapter().getCount() == 25));
		assertEquals(top, more.getFirstVisiblePosition()); // the next page keeps the place
	}

	/** Pays the order on the host's pay screen by Ule card with the pay password; the orders the app then shows. */
	static Intent payByUleCard(Activity host) throws InterruptedException {
		WGTContainer c = (WGTContainer) host.findViewById(R.id.shopping_container);
		// Waits for OrderToPay and also for the Ule balance layout, because the password field and
		// the submit button are used only once that layout shows.
		assertTrue(await(() -> c.getCurrentWgt() instanceof OrderToPay && c.findViewById(R.id.ule_balance_layout).getVisibility() == View.VISIBLE));
		((EditText) c.findViewById(R.id.ule_pay_password_edit)).setText("123456");
		c.findViewById(R.id.submit_ulecard).performClick();
		assertTrue(await(() -> c.getCurrentWgt() instanceof PaySuccess));
		// Check order on PaySuccess starts the order list, and the intent is returned for the
		// caller to build it.
		c.getCurrentWgt().findViewById(R.id.paySuccess_checkorder).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void waterBillIsPaidAgainByUleCard() throws Exception {
		LifeOrderListActivity acty = Robolectric.buildActivity(LifeOrderListActivity.class).setup().visible().get();
		ListView list = (ListView) acty.findViewById(R.id.order_list);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Row 1 is the order whose go-pay opens LifeActivity with account 310001234 already filled
		// in.
		list.performItemClick(row(list, 1), 1, 1);
		LifeOrderDetailActivity d = Robolectric.buildActivity(LifeOrderDetailActivity.class, shadowOf(acty).getNextStartedActivity()).setup().get();
		d.findViewById(R.id.order_start_gopay).performClick();
		// Here go-pay starts a LifeActivity. The account comes from the order, but its bill must
		// still be queried before paying.
		Activity host = Robolectric.buildActivity(LifeActivity.class, shadowOf(d).getNextStartedActivity()).setup().visible().get();
		assertTrue(await(() -> text(host.getWindow().getDecorView(), R.id.family_id_input).equals("310001234")));
		host.findViewById(R.id.family_id_input_confirm).performClick();
		assertTrue(await(() -> text(host.getWindow().getDecorView(), R.id.bill_total_amount).equals("75.70")));
		host.findViewById(R.id.btn_pay).performClick();
		// Paying 75.70 by card leaves 24.30 on the card (24.30 + 75.70 = 100.00).
		LifeOrderListActivity orders = Robolectric.buildActivity(LifeOrderListActivity.class, payByUleCard(host)).setup().visible().get();
		assertEquals("24.30", server.store.orders.find(server.store.orders.uleCards, "cardNo", "8800000000000001").get("cardBalance"));
		ListView paid = (ListView) orders.findViewById(R.id.order_list);
		// The list now has three orders, and the new one for 310001234 is listed first.
		assertTrue(await(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 3));
		assertEquals("户号310001234", text(row(paid, 0), R.id.order_type));
		// The state badge is checked by the drawable resource it was made from.
		assertEquals(R.drawable.ulife_per_username_ok, shadowOf(row(paid, 0).findViewById(R.id.order_cost_state).getBackground()).getCreatedFromResId());
	}

	/** The contacts, whose one number is written as people write it. */
	public static class Contacts extends ContentProvider {
		/**
		 * Every query gets the same one-row cursor, whatever its uri, projection or selection. The
		 * write methods change nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Even with its +86 prefix and spaces, the number must show as 13900000002 on the
			// recharge screen.
			c.addRow(new Object[] { "+86 139 0000 0002" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Mobile recharge in the main host, opened as the product detail opens it. */
	WorkingActivity openRecharge() throws InterruptedException {
		Action act = new Action();
		act.actyName = WorkingActivity.class.getName();
		act.wgtClass = MobileRecharge.class.getName();
		// WorkingActivity reads launch_action and shows MobileRecharge. The wait also needs the
		// three price options from the server.
		WorkingActivity w = Robolectric.buildActivity(WorkingActivity.class, new Intent().putExtra("launch_action", act)).setup().visible().get();
		assertTrue(await(() -> w.getContainer().getCurrentWgt() instanceof MobileRecharge
				&& ((ViewGroup) w.findViewById(R.id.mobile_recharge_price_group)).getChildCount() == 3));
		return w;
	}

	@Test
	public void rechargesNumberWithCouponAndGoesToPay() throws Exception {
		WorkingActivity w = openRecharge();
		View r = w.getContainer().getCurrentWgt();
		// the number, picked from the contacts
		Uri contact = Uri.parse("content://com.android.contacts/data/1");
		// Registers Contacts under the contacts authority, so the app's lookup of the picked uri
		// reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		r.findViewById(R.id.mobile_recharge_get_contactors).performClick();
		// The contacts button starts DummyActivityForResultActy, which itself starts the picker
		// for a result. The test answers that request with the contact's data uri.
		DummyActivityForResultActy dummy = Robolectric.buildActivity(DummyActivityForResultActy.class, shadowOf(w).getNextStartedActivity()).setup().get();
		shadowOf(dummy).receiveResult(shadowOf(dummy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(contact));
		// Waits for the number to appear and for the input to be enabled again.
		assertTrue(await(() -> text(r, R.id.mobile_recharge_phone_input).equals("13900000002")
				&& r.findViewById(R.id.mobile_recharge_phone_input).isEnabled()));
		// Before the coupon the sale price is ¥99.5. Using CZ5OFF brings it to ¥94.5, 5 less.
		assertEquals("¥99.5", text(r, R.id.mobile_recharge_sale_price));
		((EditText) r.findViewById(R.id.mobile_recharge_coupon_input)).setText("CZ5OFF");
		r.findViewById(R.id.mobile_recharge_use_coupon).performClick();
		assertTrue(await(() -> text(r, R.id.mobile_recharge_sale_price).equals("¥94.5")));
		r.findViewById(R.id.mobile_recharge_go_recharge).performClick();
		Intent[] started = new Intent[1];
		// Each call takes the next started intent off the queue. Intents with no component are
		// passed over until one names an activity.
		assertTrue(await(() -> (started[0] = shadowOf(w).getNextStartedActivity()) != null && started[0].getComponent() != null));
		Intent go = started[0];
		assertEquals(ShoppingActivity.class.getName(), go.getComponent().getClassName());
		// The recharge order holds the amount with two decimals, 94.50. Its escOrderid is the pay
		// certificate handed to ShoppingActivity.
		Map<String, String> order = life.rechargeOrders.get(life.rechargeOrders.size() - 1);
		assertEquals("13900000002", order.get("mobile"));
		assertEquals("94.50", order.get("amount"));
		Action act = (Action) go.getSerializableExtra("launch_action");
		assertEquals(order.get("escOrderid"), ((OrderToPay.OrderPayParams) act.parameters.get("orderParam")).payCertificate);
	}

	@Test
	public void rechargeIsPaidByUleCard() throws Exception {
		// HomeTest builds the home host, and button 0010 opens mobile recharge in the same
		// container.
		WorkingActivity w = HomeTest.home(); // from the home page's 手机充值
		HomeTest.button(w, "0010").performClick();
		assertTrue(await(() -> w.getContainer().getCurrentWgt() instanceof MobileRecharge
				&& ((ViewGroup) w.findViewById(R.id.mobile_recharge_price_group)).getChildCount() == 3));
		View r = w.getContainer().getCurrentWgt();
		assertTrue(await(() -> r.findViewById(R.id.mobile_recharge_phone_input).isEnabled()));
		((EditText) r.findViewById(R.id.mobile_recharge_phone_input)).setText("13912345678");
		// Waits again after typing, so the screen has finished with the new number before a price
		// is picked.
		assertTrue(await(() -> r.findViewById(R.id.mobile_recharge_phone_input).isEnabled()));
		((ViewGroup) ((ViewGroup) r.findViewById(R.id.mobile_recharge_price_group)).getChildAt(0)).getChildAt(2).performClick();
		assertEquals("¥29.9", text(r, R.id.mobile_recharge_sale_price));
		r.findViewById(R.id.mobile_recharge_go_recharge).performClick();
		Intent[] started = new Intent[1];
		assertTrue(await(() -> (started[0] = shadowOf(w).getNextStartedActivity()) != null && started[0].getComponent() != null));
		Activity host = Robolectric.buildActivity(ShoppingActivity.class, started[0]).setup().visible().get();
		// After the card payment, check order starts WorkingActivity showing MobileOrderListWgt.
		// 70.10 is left on the card, which is 100.00 less 29.90.
		WorkingActivity orders = Robolectric.buildActivity(WorkingActivity.class, payByUleCard(host)).setup().visible().get();
		assertEquals("70.10", server.store.orders.find(server.store.orders.uleCards, "cardNo", "8800000000000001").get("cardBalance"));
		assertTrue(await(() -> orders.getContainer().getCurrentWgt() instanceof MobileOrderListWgt));
		// The list is found by type, as the first ListView under the wgt.
		ListView list = (ListView) find(orders.getContainer().getCurrentWgt(), v -> v instanceof ListView);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// Row 1 holds the new order for 13912345678.
		assertEquals("13912345678", text(row(list, 1), R.id.mobile_order_item_tv_mobile));
		assertEquals("缴费成功", text(row(list, 1), R.id.mobile_order_item_tv_status));
	}

	@Test
	public void rulePageShowsRulesAndBindsNumber() throws Exception {
		// Marks the user's mobile as unbound before the screen opens, and the banner is then
		// expected to show.
		PostLifeApplication.domainUser.bindMobile = "0";
		WorkingActivity w = openRecharge();
		View r = w.getContainer().getCurrentWgt();
		assertTrue(await(() -> r.findViewById(R.id.mobile_recharge_banner).getVisibility() == View.VISIBLE));
		r.findViewById(R.id.mobile_recharge_activity_rule).performClick();
		assertTrue(await(() -> w.getContainer().getCurrentWgt() instanceof MobileRechargeRule));
		View rule = w.getContainer().getCurrentWgt();
		// The rule page loads a url that ends with the stub's RULE_PAGE path.
		assertTrue(shadowOf((WebView) rule.findViewById(R.id.mobile_recharge_webview)).getLastLoadedUrl().endsWith(LifeHandlers.RULE_PAGE));
		((EditText) rule.findViewById(R.id.mobile_recharge_phoneNum)).setText("13900000003");
		rule.findViewById(R.id.mobile_recharge_getValidate).performClick();
		// The server keeps each code it sends under its number, and the test reads the code back
		// to type it.
		assertTrue(await(() -> server.store.accounts.codes.containsKey("13900000003")));
		((EditText) rule.findViewById(R.id.mobile_recharge_validate_code)).setText(server.store.accounts.codes.get("13900000003"));
		// Typing the code, with no further click, must bind the number and bring back the same
		// recharge wgt r.
		assertTrue(await(() -> w.getContainer().getCurrentWgt() == r));
		// The store's record for user 100001 now holds the bound number, and the recharge input is
		// filled with it.
		assertEquals("13900000003", server.store.accounts.user("userID", "100001").get("userMobile"));
		assertEquals("13900000003", text(r, R.id.mobile_recharge_phone_input));
	}

	@Test
	public void rechargeOrderListShowsOrders() throws Exception {
		WorkingActivity w = openRecharge();
		// The view at the right of the title bar opens the recharge order list.
		rightView(w.getContainer()).performClick();
		assertTrue(await(() -> w.getContainer().getCurrentWgt() instanceof MobileOrderListWgt));
		ListView list = (ListView) find(w.getContainer().getCurrentWgt(), v -> v instanceof ListView);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		View first = row(list, 1);
		// Row 1 is checked; it holds order R20140610001 for 13800000001.
		assertEquals("R20140610001", text(first, R.id.mobile_order_item_tv_escOrderid));
		assertEquals("13800000001", text(first, R.id.mobile_order_item_tv_mobile));
		assertEquals("手机充值50元", text(first, R.id.mobile_order_item_tv_prdName));
	}

	@Test
	public void postOfficesNearbyByChosenDistance() throws Exception {
		// The permission, an enabled GPS provider and a last known fix at 31.2304, 121.4737 give
		// the post office screen a place to search from.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ShoppingActivity acty = Robolectric.buildActivity(ShoppingActivity.class).setup().visible().get();
		WGTContainer c = (WGTContainer) acty.findViewById(R.id.shopping_container);
		// switchView puts PayByOffLine on top directly, and the right view of its title bar opens
		// PostOffice.
		c.switchView(PayByOffLine.class);
		rightView(c).performClick();
		assertTrue(await(() -> c.getCurrentWgt() instanceof PostOffice));
		ListView list = (ListView) c.getCurrentWgt().findViewById(R.id.postoffice_lv);
		// One office lies within the default distance.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("上海市人民广场邮政支局", text(row(list, 0), R.id.postoffice_item_name));
		rightView(c).performClick();
		assertTrue(await(() -> c.getCurrentWgt() instanceof SelectDistance));
		// The option is found by its tag. Choosing 2 公里 returns to PostOffice, which refills the
		// same ListView with two offices.
		find(c.getCurrentWgt(), v -> "2 公里".equals(v.getTag())).performClick();
		assertTrue(await(() -> c.getCurrentWgt() instanceof PostOffice && list.getAdapter().getCount() == 2));
	}
}
