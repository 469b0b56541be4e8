/*
 * Robolectric tests that drive the shopping widgets through cart, order confirmation, address,
 * coupon and payment screens, while an in-process stub server holds the store records the app
 * reads and writes. Before each test, start launches a new server, retrying while the port is
 * still bound, then signs a user in through the mobile-login service and builds a ShoppingActivity
 * whose container the helpers navigate; main() swaps in the WorkingActivity container instead.
 * Helpers tap views, then poll with await, which drains the main looper between checks, until a
 * toast, dialog, widget or server record shows the expected result. Assertions check both the
 * screen text and the server's order, card, coupon and cart records.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.StartRunner;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.UleLoadingDialog;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.CouponDialog;
import com.norvavel.ule.lifepay.ule.ui.component.UleRadioButton;
import com.norvavel.ule.stubserver.OrderHandlers;
import com.norvavel.ule.stubserver.UleServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, order and payment jobs in the shopping host, signed in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class OrderTest {
	/**
	 * Stub server built and started in start and stopped in stop, so each test sees the store as a
	 * new server holds it.
	 */
	UleServer server;
	/**
	 * The server's order store; assertions read its orders, combines, cards, codes, coupons and
	 * pay passwords after the screens act.
	 */
	OrderHandlers.Orders orders;
	PostLifeApplication app;
	/**
	 * Container whose current widget on, openCart and the tests inspect; main() points it at the
	 * main host's container.
	 */
	WGTContainer c;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		// The loop has no upper bound of its own: it retries every 100 ms and rethrows the
		// BindException only once i passes 600, so the port gets roughly a minute to come free.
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
		orders = server.store.orders;
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Logging out first means the await on islogin below can only pass after this login's
		// Success callback has run.
		app.LogOut();
		// The mobile number and password are DES-encrypted with the application's own key and iv
		// before they go to the service.
		AsyncShoppingLoginByMobileService login = new AsyncShoppingLoginByMobileService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", "", "",
				DESSecret.encryptDES("13800000001", PostLifeApplication.password, PostLifeApplication.iv),
				DESSecret.encryptDES("abc123", PostLifeApplication.password, PostLifeApplication.iv));
		login.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			// Only Success changes state; Start and Failure do nothing, so a failed login shows up
			// as the islogin await below timing out.
			public void Success(httptaskresult r, UserViewModle item) { app.loginSuccess(item.UserInfo); }
			public void Failure(httptaskresult r) {}
		});
		login.getData();
		// getData answers asynchronously, so the callback runs only when await drains the main
		// looper.
		assertTrue(await(() -> app.islogin()));
		ShoppingActivity acty = Robolectric.buildActivity(ShoppingActivity.class).setup().visible().get();
		c = (WGTContainer) acty.findViewById(R.id.shopping_container);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each of up to 1000 rounds drains the main looper before checking, so callbacks posted from
	 * server threads run first, then sleeps 10 ms; it gives up after about 10 s plus idle time and
	 * returns false rather than failing, so callers wrap it in assertTrue.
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

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Taps and waits for the next toast, which it returns. */
	static String toastAfter(View root, int id) throws InterruptedException {
		// Counting toasts before the tap means a toast already on screen cannot satisfy the wait.
		int n = ShadowToast.shownToastCount();
		click(root, id);
		assertTrue(await(() -> ShadowToast.shownToastCount() > n));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps and waits for a new dialog with a message (not the loading one), whose message it returns. */
	static String dialogAfter(View root, int id) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(root, id);
		// The dialog is compared by identity with the one that was latest before the tap, and the
		// message check keeps waiting past a new dialog that has no message yet.
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && message() != null));
		return message();
	}

	/** True once the app has the answer to the code it asked the server to send to mobile. */
	boolean codeSent(String mobile) {
		// While any UleLoadingDialog is still showing the request has not finished, so this is
		// false even if the server already stored a code.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof UleLoadingDialog && d.isShowing())
				return false;
		return orders.codes.containsKey(mobile);
	}

	static String message() {
		CharSequence m = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// An empty message counts as none, so dialogAfter keeps waiting until a dialog carries
		// text.
		return m == null || m.length() == 0 ? null : m.toString();
	}

	boolean on(Class<?> cls) {
		return cls.isInstance(c.getCurrentWgt());
	}

	/** Puts "listId:itemId:count" lines in the user's cart. */
	void cart(String... lines) {
		List<Map<String, String>> cart = new ArrayList<Map<String, String>>();
		for (String l : lines) {
			String[] f = l.split(":");
			Map<String, String> line = new LinkedHashMap<String, String>();
			line.put("listId", f[0]);
			line.put("itemId", f[1]);
			line.put("itemCount", f[2]);
			cart.add(line);
		}
		server.store.carts.put("100001", cart);
	}

	/** Opens the cart, in the main host by its 购物车 tab. */
	Cart openCart(String total) throws InterruptedException {
		// In the main host this clicks the fourth child (index 3) of the footer; in the shopping
		// host it switches the container straight to Cart.
		if (c.getContext() instanceof WorkingActivity)
			((ViewGroup) ((WorkingActivity) c.getContext()).findViewById(R.id.main_footer)).getChildAt(3).performClick();
		else
			c.switchView(Cart.class);
		Cart cart = (Cart) c.getCurrentWgt();
		// Waiting for the exact total text also waits for the cart to load from the server, since
		// the total cannot match before that.
		assertTrue(await(() -> text(cart, R.id.cart_totalprice_text).equals(total)));
		return cart;
	}

	/** The view of a list's row, as its adapter gives it. */
	static View row(View root, int listId, int position) {
		ListView list = (ListView) root.findViewById(listId);
		// Passing no view to recycle makes the adapter build a fresh row, so the helper works even
		// for rows the ListView has not laid out; clicks on it go to that built view.
		return list.getAdapter().getView(position, null, list);
	}

	/** From the cart to the order confirmation with the default address, freight loaded. */
	OrderConfirm confirm() throws InterruptedException {
		// Two apples at 39.90 (79.80) plus one 1003 item (69.00) give 148.80; the confirmation
		// adds 8.00 postage for 156.80.
		cart("1001:2001:2", "1003:2003:1");
		click(openCart("￥148.80"), R.id.goOrderConfirm);
		assertTrue(await(() -> on(OrderConfirm.class) && text(c.getCurrentWgt(), R.id.oc_totalprice).equals("￥156.80")));
		return (OrderConfirm) c.getCurrentWgt();
	}

	/** Places the order and waits for the pay methods. */
	OrderToPay placeOrder() throws InterruptedException {
		// Waiting only for OrderToPay after the submit click means the order has been created on
		// the server by the time placed() is read.
		click(confirm(), R.id.goOrderToPay);
		assertTrue(await(() -> on(OrderToPay.class)));
		return (OrderToPay) c.getCurrentWgt();
	}

	/** The orders of the last combined order. */
	List<Map<String, String>> placed() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Takes the last value of combines in its iteration order and looks up each of its order
		// ids in orders by esc_orderid.
		for (String id : new ArrayList<List<String>>(orders.combines.values()).get(orders.combines.size() - 1))
			list.add(orders.find(orders.orders, "esc_orderid", id));
		return list;
	}

	/**
	 * True only when every order of the last combined order has PAID status; an empty combined
	 * order also gives true.
	 */
	boolean paid() {
		for (Map<String, String> o : placed())
			if (!o.get("order_status").equals(OrderHandlers.PAID))
				return false;
		return true;
	}

	@Test
	public void cartListsChangesNumbersDeletesAndSums() throws Exception {
		cart("1001:2001:2", "1003:2003:1");
		Cart cart = openCart("￥148.80");
		// Rows 1 and 2 of the cart list are the two stores' rows.
		View store = row(cart, R.id.cart_list, 1);
		assertEquals("邮乐果园", text(store, R.id.cart_store_name));
		click(store, R.id.cart_store_edit);
		// The row is fetched again so its view reflects edit mode before the number controls are
		// reached.
		store = row(cart, R.id.cart_list, 1);
		ViewGroup changeNum = (ViewGroup) ((ViewGroup) store.findViewById(R.id.cart_store_prds)).getChildAt(0).findViewById(R.id.cart_prd_changenum);
		// Child 2 of the number control raises the apple count from 2 to 3, so 148.80 becomes
		// 188.70, 39.90 more.
		changeNum.getChildAt(2).performClick();
		click(store, R.id.cart_store_edit);
		// Leaving edit mode is what sends the new count; the total and the server line both show
		// it.
		assertTrue(await(() -> text(cart, R.id.cart_totalprice_text).equals("￥188.70")));
		assertEquals("3", server.store.carts.get("100001").get(0).get("itemCount"));
		View rice = row(cart, R.id.cart_list, 2);
		click(rice, R.id.cart_store_edit);
		click(((ViewGroup) row(cart, R.id.cart_list, 2).findViewById(R.id.cart_store_prds)).getChildAt(0), R.id.cart_prd_del);
		// Deleting the 1003 line removes its 69.00: 188.70 − 69.00 = 119.70, and one cart line is
		// left.
		assertTrue(await(() -> text(cart, R.id.cart_totalprice_text).equals("￥119.70")));
		assertEquals(1, server.store.carts.get("100001").size());
	}

	@Test
	public void emptyCartIsRefused() throws Exception {
		// No cart lines are put on the server, so the empty view shows and checkout is refused
		// with a toast.
		Cart cart = (Cart) c.switchView(Cart.class);
		assertTrue(await(() -> cart.findViewById(R.id.cart_empty).getVisibility() == View.VISIBLE));
		assertEquals("请先选择要结算的商品", toastAfter(cart, R.id.goOrderConfirm));
	}

	@Test
	public void orderConfirmationShowsAddressItemsPostageCouponsAndCreatesOrder() throws Exception {
		OrderConfirm confirm = confirm();
		assertEquals("小邮", text(confirm, R.id.oc_consignee));
		assertEquals("￥8.00", text(confirm, R.id.oc_logisticsprice));
		View fruit = row(confirm, R.id.oc_prd_list, 1);
		assertEquals("邮乐果园", text(fruit, R.id.list_oc_storename));
		// An unknown coupon code is refused first, then YL000001 is accepted and takes 10.00 off:
		// 156.80 becomes 146.80.
		type(fruit, R.id.oc_coupon, "YL999999");
		assertEquals("优惠劵不可用", toastAfter(fruit, R.id.oc_coupon_btn));
		type(fruit, R.id.oc_coupon, "YL000001");
		assertEquals("优惠劵可用", toastAfter(fruit, R.id.oc_coupon_btn));
		assertEquals("￥146.80", text(confirm, R.id.oc_totalprice));
		click(confirm, R.id.goOrderToPay);
		assertTrue(await(() -> on(OrderToPay.class)));
		// The pay screen prints the halfwidth ¥ while cart and confirmation use the fullwidth ￥.
		assertEquals("¥146.80", text(c.getCurrentWgt(), R.id.order_total_amount));
		// Two orders, one per store; 77.80 + 69.00 = 146.80, the coupon coming off the fruit
		// store's order.
		assertEquals(2, placed().size());
		assertEquals("77.80", placed().get(0).get("order_amount"));
		// Status 1 marks the coupon used, and placing the order empties the server cart.
		assertEquals("1", orders.find(orders.coupons, "code", "YL000001").get("status"));
		assertTrue(server.store.carts.get("100001").isEmpty());
	}

	/** 满99减10 (p1): 2 apples of store 501 (¥79.80) don't reach it, 3 (¥119.70) do. */
	@Test
	public void fullReductionIsTakenOffTheConfirmationAndTheOrder() throws Exception {
		// Two apples make 79.80, below 99, so no reduction: 79.80 + 8.00 postage = 87.80.
		cart("1001:2001:2");
		click(openCart("￥79.80"), R.id.goOrderConfirm);
		assertTrue(await(() -> on(OrderConfirm.class) && text(c.getCurrentWgt(), R.id.oc_totalprice).equals("￥87.80")));
		assertEquals("￥0.00", text(c.getCurrentWgt(), R.id.oc_countprice));
		// Going back to the cart before replacing its lines makes openCart load the new lines.
		c.back();
		// Three apples make 119.70, at least 99, so 10.00 comes off: 119.70 + 8.00 − 10.00 =
		// 117.70, and the single order carries that amount.
		cart("1001:2001:3");
		click(openCart("￥119.70"), R.id.goOrderConfirm);
		assertTrue(await(() -> on(OrderConfirm.class) && text(c.getCurrentWgt(), R.id.oc_totalprice).equals("￥117.70")));
		assertEquals("￥10.00", text(c.getCurrentWgt(), R.id.oc_countprice));
		click(c.getCurrentWgt(), R.id.goOrderToPay);
		assertTrue(await(() -> on(OrderToPay.class)));
		assertEquals("¥117.70", text(c.getCurrentWgt(), R.id.order_total_amount));
		assertEquals("117.70", placed().get(0).get("order_amount"));
	}

	@Test
	public void addressIsChosenAddedAndChanged() throws Exception {
		OrderConfirm confirm = confirm();
		// Row 0 of the confirmation list holds the address, whose tap opens the two-entry address
		// list; selecting entry 1 returns with consignee 邮小乐.
		click(row(confirm, R.id.oc_prd_list, 0), R.id.goAddress);
		assertTrue(await(() -> on(AddressList.class) && ((ListView) c.getCurrentWgt().findViewById(R.id.address_listview)).getCount() == 2));
		click(row(c.getCurrentWgt(), R.id.address_listview, 1), R.id.list_address_select2);
		assertTrue(await(() -> on(OrderConfirm.class) && text(confirm, R.id.oc_consignee).equals("邮小乐")));

		AddressList list = (AddressList) c.switchView(AddressList.class);
		click(list, R.id.address_list_new);
		AddressNew add = (AddressNew) c.getCurrentWgt();
		Spinner[] spinners = { (Spinner) add.findViewById(R.id.addressnew_province), (Spinner) add.findViewById(R.id.addressnew_city),
				(Spinner) add.findViewById(R.id.addressnew_area) };
		// Waiting for area items means the cascading province, city and area lists have loaded
		// before a province is picked.
		assertTrue(await(() -> spinners[2].getCount() > 0));
		// Picking province 1 refills city and area, after which the area shows 东城区, and the saved
		// record carries areaId 110101.
		spinners[0].setSelection(1);
		assertTrue(await(() -> "东城区".equals(spinners[2].getSelectedItem())));
		type(add, R.id.addressnew_name, "新地址");
		// A seven-digit phone is refused by toast before anything is sent; an eleven-digit one is
		// accepted.
		type(add, R.id.addressnew_phone, "1380000");
		assertEquals("请输入正确的手机号码", toastAfter(add, R.id.addressnew_save));
		type(add, R.id.addressnew_phone, "13800000099");
		type(add, R.id.addressnew_detail, "长安街1号");
		click(add, R.id.addressnew_save);
		assertTrue(await(() -> on(AddressList.class) && ((ListView) list.findViewById(R.id.address_listview)).getCount() == 3));
		Map<String, String> added = orders.find(orders.addresses, "userName", "新地址");
		assertEquals("110101", added.get("areaId"));

		ListView rows = (ListView) list.findViewById(R.id.address_listview);
		// Clicking the third row (position 2) opens the added address in AddressNew for editing.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		AddressNew change = (AddressNew) c.getCurrentWgt();
		assertEquals("新地址", text(change, R.id.addressnew_name));
		assertTrue(await(() -> "东城区".equals(((Spinner) change.findViewById(R.id.addressnew_area)).getSelectedItem())));
		type(change, R.id.addressnew_name, "改过的地址");
		// The detail keeps a space and an ampersand, and the server record must hold them
		// unchanged.
		type(change, R.id.addressnew_detail, "长安街1号 A&B座");
		click(change, R.id.addressnew_save);
		// This reads the map found before the edit, so it passes only if the server updates that
		// record in place.
		assertTrue(await(() -> "改过的地址".equals(added.get("userName")) && on(AddressList.class)));
		assertEquals("长安街1号 A&B座", added.get("userAddress"));
	}

	@Test
	public void payByUleCard() throws Exception {
		OrderToPay pay = placeOrder();
		assertTrue(await(() -> pay.findViewById(R.id.ule_balance_layout).getVisibility() == View.VISIBLE));
		type(pay, R.id.ule_pay_password_edit, "000000");
		// The wrong pay password is refused by toast and the bound card pays nothing until the
		// right one is given.
		assertEquals("支付密码错误", toastAfter(pay, R.id.submit_ulecard));
		type(pay, R.id.ule_pay_password_edit, "123456");
		click(pay, R.id.submit_ulecard);
		assertTrue(await(() -> on(PartPaySuccess.class)));
		// The bound card's 100.00 covers part of 156.80, leaving 56.80 due and the card at 0.00.
		assertEquals("¥56.80", text(c.getCurrentWgt(), R.id.payFailure_needMoney));
		assertEquals("0.00", orders.find(orders.uleCards, "cardNo", "8800000000000001").get("cardBalance"));
		click(c.getCurrentWgt(), R.id.payFailure_rePay);
		// Paying again shows the 100.00 already paid, and the rest goes to a card entered by
		// number and password.
		assertTrue(await(() -> on(OrderToPay.class) && text(c.getCurrentWgt(), R.id.order_paied_total_amount).equals("¥100.00")));
		click(c.getCurrentWgt(), R.id.pay_method_ulecard);
		PayByUleCard card = (PayByUleCard) c.getCurrentWgt();
		type(card, R.id.uleLayout_cardbind_no, "8800000000000003");
		type(card, R.id.uleLayout_cardbind_pw, "000000");
		assertEquals("卡号或密码错误", toastAfter(card, R.id.ulelayout_cardbind_button));
		type(card, R.id.uleLayout_cardbind_pw, "333333");
		click(card, R.id.ulelayout_cardbind_button);
		assertTrue(await(() -> on(PaySuccess.class)));
		assertTrue(paid());
		Map<String, String> used = orders.find(orders.uleCards, "cardNo", "8800000000000003");
		// The second card ends at 443.20 after paying 56.80 (443.20 + 56.80 = 500.00) and is bound
		// to user 100001 by paying.
		assertEquals("443.20", used.get("cardBalance"));
		assertEquals("100001", used.get("userID"));
	}

	@Test
	public void uleCardIsBoundAndItsBalanceChecked() throws Exception {
		ULECardList list = (ULECardList) c.switchView(ULECardList.class);
		// The list prints the sum with one decimal (¥100.0), while the bind screen prints two
		// (¥30.00); binding the 30.00 card makes 130.0.
		assertTrue(await(() -> text(list, R.id.balances).equals("¥100.0")));
		click(list, R.id.ule_card_button);
		ULECardBind bind = (ULECardBind) c.getCurrentWgt();
		type(bind, R.id.ule_cardbind_no, "8800000000000002");
		type(bind, R.id.ule_cardbind_pw, "222222");
		click(bind, R.id.ulecardBinde_check_btn);
		assertTrue(await(() -> text(bind, R.id.uleCardBind_restMoney_tv).equals("¥30.00")));
		click(bind, R.id.ule_cardbind_button);
		assertTrue(await(() -> on(ULECardList.class) && text(list, R.id.balances).equals("¥130.0")));
		assertEquals("100001", orders.find(orders.uleCards, "cardNo", "8800000000000002").get("userID"));
		c.switchView(ULECardBind.class);
		type(c.getCurrentWgt(), R.id.ule_cardbind_no, "8800000000000002");
		type(c.getCurrentWgt(), R.id.ule_cardbind_pw, "222222");
		// Binding the same card a second time is refused with a dialog.
		assertEquals("该卡已被绑定", dialogAfter(c.getCurrentWgt(), R.id.ule_cardbind_button));
	}

	@Test
	public void payByBoundPostBankCardWithCodeAndPayPassword() throws Exception {
		click(placeOrder(), R.id.pay_method_post);
		assertTrue(await(() -> on(PayByPostBankCard.class)));
		PayByPostBankCard pay = (PayByPostBankCard) c.getCurrentWgt();
		((UleRadioButton) ((ViewGroup) pay.findViewById(R.id.post_pay_password_rg)).getChildAt(0)).setChecked(true);
		click(pay, R.id.post_pay_password_getcheck_button);
		// The bound card's phone gets a code; the server keeps it under that number.
		assertTrue(await(() -> codeSent("13800000001")));
		// Types whichever of 000000 and 111111 differs from the code actually sent, so this first
		// attempt is always wrong.
		type(pay, R.id.post_pay_password_getcheck, "000000".equals(orders.codes.get("13800000001")) ? "111111" : "000000");
		type(pay, R.id.post_pay_password, "123456");
		// A wrong code is refused before the pay password is judged; then a right code with a
		// wrong password is refused.
		assertEquals("验证码错误", dialogAfter(pay, R.id.post_pay_password_button));
		type(pay, R.id.post_pay_password_getcheck, orders.codes.get("13800000001"));
		type(pay, R.id.post_pay_password, "654321");
		assertEquals("支付密码错误", dialogAfter(pay, R.id.post_pay_password_button));
		type(pay, R.id.post_pay_password, "123456");
		click(pay, R.id.post_pay_password_button);
		assertTrue(await(() -> on(PaySuccess.class)));
		assertTrue(paid());
		// The bank card's balance drops by the whole order: 5000.00 − 156.80 = 4843.20.
		assertEquals("4843.20", orders.find(orders.bankCards, "cardNo", "6221880000000001").get("balance"));
	}

	@Test
	public void postBankCardIsBoundAndPays() throws Exception {
		click(placeOrder(), R.id.pay_method_post);
		assertTrue(await(() -> on(PayByPostBankCard.class)));
		click(c.getCurrentWgt(), R.id.post_pay_bind);
		BindPostBankCard bind = (BindPostBankCard) c.getCurrentWgt();
		type(bind, R.id.post_pay_cardno, "6221880000000003");
		type(bind, R.id.post_pay_name, "王五");
		type(bind, R.id.post_pay_code, "320102198503030033");
		type(bind, R.id.post_pay_phone, "13800000009");
		// The phone 13800000009 does not match the card's record, so asking for a code is refused
		// with a dialog.
		assertEquals("银行卡信息有误，请核对后重新输入", dialogAfter(bind, R.id.post_pay_getcheck));
		type(bind, R.id.post_pay_phone, "13800000003");
		click(bind, R.id.post_pay_getcheck);
		assertTrue(await(() -> codeSent("13800000003")));
		// The code the server sent to the matching phone binds the card and pays the order.
		type(bind, R.id.post_check_code, orders.codes.get("13800000003"));
		click(bind, R.id.post_pay_button);
		assertTrue(await(() -> on(PaySuccess.class)));
		assertTrue(paid());
		assertNotNull(orders.find(orders.postCards, "cardNo", "6221880000000003"));
	}

	@Test
	public void payOffline() throws Exception {
		click(placeOrder(), R.id.pay_method_offline);
		PayByOffLine offline = (PayByOffLine) c.getCurrentWgt();
		// Offline payment shows the amount and a combined order id the server knows, but no order
		// becomes paid.
		assertEquals("¥156.80", text(offline, R.id.order_pay_will_pay));
		assertTrue(orders.combines.containsKey(text(offline, R.id.order_pay_will_payId)));
		assertFalse(paid());
	}

	/** The main host, its container the test's. */
	WorkingActivity main() {
		// Replaces c, so later helpers act on the main host and openCart uses its footer tab.
		WorkingActivity main = Robolectric.buildActivity(WorkingActivity.class).setup().visible().get();
		c = main.getContainer();
		return main;
	}

	/** Draws the main host as the start runner does; the views are shown with a width, above the foot bar. */
	static void seenAboveFoot(WorkingActivity main, String png, int... ids) throws Exception {
		// Saves a drawing of the main host under target, then checks each view against the
		// footer's top y from getLocationInWindow.
		StartRunner.save(main, new File("target/" + png));
		int[] foot = new int[2];
		main.findViewById(R.id.main_footer).getLocationInWindow(foot);
		for (int id : ids)
			assertTrue(PromoTest.shown(main.findViewById(id), foot[1]));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cartTabShowsTotalAndCheckoutAboveFootBar() throws Exception {
		WorkingActivity main = main();
		// The extra 1004 line adds 36.00: 148.80 + 36.00 = 184.80.
		cart("1001:2001:2", "1003:2003:1", "1004:2004:1");
		openCart("￥184.80");
		seenAboveFoot(main, "cart.png", R.id.cart_totalprice_text, R.id.goOrderConfirm);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cartTabOrderConfirmationShowsTotalAndSubmitAboveFootBar() throws Exception {
		WorkingActivity main = main();
		confirm();
		seenAboveFoot(main, "orderconfirm.png", R.id.oc_totalprice, R.id.goOrderToPay);
	}

	@Test
	public void cartTabPaysByUnionPay() throws Exception {
		// Runs the UnionPay flow below inside the main host.
		main();
		payByUnionPay();
	}

	@Test
	public void payByUnionPay() throws Exception {
		OrderToPay pay = placeOrder();
		click(pay, R.id.pay_method_quickly);
		// Waits until the server has issued a tn and the app has started the plugin activity.
		assertTrue(await(() -> !orders.tns.isEmpty() && shadowOf(app).peekNextStartedActivity() != null));
		String tn = orders.tns.keySet().iterator().next();
		Intent plugin = shadowOf(app).getNextStartedActivity();
		assertEquals(DummyActivityForResultActy.class.getName(), plugin.getComponent().getClassName());
		assertEquals(tn, plugin.getStringExtra("tn_number"));
		// Creating the plugin activity before the server has the tn paid leads to the
		// not-completed message and no paid orders.
		Robolectric.buildActivity(DummyActivityForResultActy.class, plugin).create();
		assertTrue(await(() -> "支付未完成，请重新支付".equals(message())));
		assertFalse(paid());
		// the UnionPay plugin pays the tn, then hands its answer back
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + UleServer.PORT + OrderHandlers.UNION_PAY).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("tn=" + tn).getBytes("UTF-8"));
		}
		assertEquals(200, http.getResponseCode());
		Robolectric.buildActivity(DummyActivityForResultActy.class, plugin).create();
		assertTrue(await(() -> on(PaySuccess.class)));
		assertTrue(paid());
	}

	@Test
	public void payPasswordIsSetAndChecked() throws Exception {
		// Clearing the stored pay passwords makes the post-card pay method send the user to set
		// one first.
		orders.payPwds.clear();
		click(placeOrder(), R.id.pay_method_post);
		assertTrue(await(() -> "您还没有设置支付密码，请先设置支付密码".equals(message())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> on(SetUlePayPassword.class)));
		SetUlePayPassword set = (SetUlePayPassword) c.getCurrentWgt();
		type(set, R.id.post_password_password, "654321");
		type(set, R.id.post_password_password_confirm, "654322");
		// Mismatched entries are refused by toast and a four-digit password by dialog; only six
		// matching digits are stored for user 100001.
		assertEquals("两次输入的密码不一致", toastAfter(set, R.id.post_password_button));
		type(set, R.id.post_password_password, "6543");
		type(set, R.id.post_password_password_confirm, "6543");
		assertEquals("支付密码须为6位数字", dialogAfter(set, R.id.post_password_button));
		type(set, R.id.post_password_password, "654321");
		type(set, R.id.post_password_password_confirm, "654321");
		assertEquals("支付密码设置成功", toastAfter(set, R.id.post_password_button));
		assertEquals("654321", orders.payPwds.get("100001"));
		// After the password is set the app returns to the pay methods, and the post-card method
		// then opens its pay screen.
		assertTrue(await(() -> on(OrderToPay.class)));
		click(c.getCurrentWgt(), R.id.pay_method_post);
		assertTrue(await(() -> on(PayByPostBankCard.class)));
	}

	@Test
	public void couponsAreReceivedAndListed() throws Exception {
		GetCoupon get = (GetCoupon) c.switchView(GetCoupon.class);
		// The pager shows two coupons; receiving one adds a T10 coupon for user 100001 with status
		// 0.
		assertTrue(await(() -> ((ViewPager) get.findViewById(R.id.gc_viewpager)).getAdapter().getCount() == 2));
		assertEquals("优惠券领取成功", toastAfter(get, R.id.gc_getcoupon_btn));
		Map<String, String> got = orders.find(orders.coupons, "prizeType", "T10");
		assertEquals("100001", got.get("userID"));
		assertEquals("0", got.get("status"));
		click(get, R.id.gc_getcoupon_btn);
		// A second tap on the same coupon opens a CouponDialog whose title says it was already
		// received, and the server still holds five coupons.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cd_title).equals("您已经领取过该优惠券")));
		assertEquals(5, orders.coupons.size());
		c.switchView(CouponList.class);
		ListView list = (ListView) c.getCurrentWgt().findViewById(R.id.coupon_list);
		// The user's coupon list has three entries, the newly received one at position 2.
		assertTrue(await(() -> list.getAdapter().getCount() == 3));
		assertEquals(got.get("code"), text(list.getAdapter().getView(2, null, list), R.id.coupon_item_code));
	}
}
