/*
 * Drives the promotion screens end to end under Robolectric against a local stub server. Each test
 * starts the server, logs the app out, and opens a widget inside a host activity through an Action
 * put in the "launch_action" extra. It then waits for the asynchronous loads by pumping the main
 * looper, and checks rendered text, started activities, toasts, alarms, notifications, and the
 * orders and stock the server's store recorded. The helpers chain together: open builds the host,
 * await polls, confirm carries a buy tap into the order confirmation and waits for its captcha,
 * and captcha reads that code back from the store. Tests that place orders call login first.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.SecKillList;
import com.norvavel.ule.stubserver.UleServer;

import java.net.BindException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Activities page, seckill, the mid-autumn events and free postage, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class PromoTest {
	/**
	 * Created and started anew in start and stopped in stop for every test; its store field holds
	 * the product state, captchas, goods and orders that tests read and sometimes change between
	 * taps.
	 */
	UleServer server;
	PostLifeApplication app;

	@Before
	public void start() throws Exception {
		// The port is fixed, so a run that still holds it makes start throw BindException; the
		// loop retries every 100 ms and rethrows once i passes 600, roughly a minute of waiting.
		server = new UleServer();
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
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Makes every test begin signed out, whatever session the application object holds; tests
		// that need a session call login afterwards.
		app.LogOut();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls up to 1000 times. Each round advances the paused main looper by 10 ms so posted UI
	 * work runs, then sleeps 10 ms of real time so replies from the stub server on other threads
	 * can arrive. If the condition is still false after about 10 seconds, the final assertTrue
	 * fails the test.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void login() throws Exception {
		// Phone number and password are DES-encrypted with the application's key and iv before
		// they go to the login service, which sends them to the configured server.
		AsyncShoppingLoginByMobileService login = new AsyncShoppingLoginByMobileService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", "", "",
				DESSecret.encryptDES("13800000001", PostLifeApplication.password, PostLifeApplication.iv),
				DESSecret.encryptDES("abc123", PostLifeApplication.password, PostLifeApplication.iv));
		// Only Success does anything, handing the user info to the application; a failed login
		// therefore shows up only as the await below timing out.
		login.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, UserViewModle item) { app.loginSuccess(item.UserInfo); }
			public void Failure(httptaskresult r) {}
		});
		login.getData();
		await(() -> app.islogin());
	}

	/**
	 * Params are read as alternating key/value pairs, keys cast to String; for example ("channel",
	 * "SECKILL", "title", t) yields two parameters. An odd count would read past the end of the
	 * array on its last key.
	 */
	static Intent launch(Class<? extends Activity> acty, String wgt, Object... params) {
		Action act = new Action();
		act.actyName = acty.getName();
		act.wgtClass = wgt;
		for (int i = 0; i < params.length; i += 2)
			act.parameters.put((String) params[i], params[i + 1]);
		return new Intent(RuntimeEnvironment.getApplication(), acty).putExtra("launch_action", act);
	}

	/** The wgt on top of a product host opened on the wgt. */
	static BaseWgt open(Class<? extends BaseWgt> wgt, Object... params) {
		// setup runs create, start and resume, so the container has already placed the widget by
		// the time getCurrentWgt is read.
		return Robolectric.buildActivity(ProductActivity.class, launch(ProductActivity.class, wgt.getName(), params)).setup().get()
				.getWgtContainer().getCurrentWgt();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Action started(View v) {
		// Consumes the next started intent of the view's activity, so calling this twice returns
		// different results; it returns null when nothing was started.
		Intent i = shadowOf((Activity) v.getContext()).getNextStartedActivity();
		return i == null ? null : (Action) i.getSerializableExtra("launch_action");
	}

	/** The views of the class under root. */
	static <T extends View> List<T> all(View root, Class<T> cls) {
		// Depth-first walk that includes root itself, parents before children and children in
		// index order.
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root))
			out.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	/** The view is shown, with a width, inside its window. */
	static boolean shown(View v) {
		return shown(v, v.getRootView().getHeight());
	}

	/** The view is shown, with a width, in its window above bottom (a y in the window). */
	static boolean shown(View v, int bottom) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view must be visible, have a nonzero width, and have its top at or below the window
		// top and its bottom edge no lower than bottom.
		return v.isShown() && v.getWidth() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= bottom;
	}

	/** Taps the view as a user can: scrolled into its window, once it is shown. */
	static void tap(View v) {
		// Asks the ancestors to scroll the whole view into the window immediately (true means no
		// animation), then asserts it is shown, so a view still outside the window fails the test
		// instead of being clicked.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		assertTrue(shown(v));
		v.performClick();
	}

	static void toast(String text) throws InterruptedException {
		// Matches only the latest toast, so a later toast with other text keeps this waiting until
		// await fails.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void activitiesListTheMarketsActivitiesAndOpenOne() throws Exception {
		WorkingActivity w = Robolectric.buildActivity(WorkingActivity.class,
				launch(WorkingActivity.class, Activities.class.getName())).setup().get();
		ListView list = (ListView) w.getContainer().getCurrentWgt().findViewById(R.id.activities_lv);
		// The adapter count of 4 includes one header and one footer, so the wrapped adapter holds
		// two groups and is unwrapped to render group rows directly.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // two groups, head and foot
		android.widget.ListAdapter groups = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = groups.getView(0, null, list);
		assertEquals("限时抢购", text(row, R.id.time_title));
		assertEquals("天天包邮", text(groups.getView(1, null, list), R.id.time_title));
		((ViewGroup) row.findViewById(R.id.big_activities_layout)).getChildAt(0).performClick();
		// The tile tap must start a new activity; its Action must name SecKillWgt with the SECKILL
		// channel.
		Action act = started(list);
		assertEquals(SecKillWgt.class.getName(), act.wgtClass);
		assertEquals("SECKILL", act.parameters.get("channel"));
	}

	/**
	 * Opens the seckill widget with its channel, title, alarm and share parameters, then waits
	 * until the first SecKillList has attached its adapter, which happens only after the slot data
	 * arrives from the stub server.
	 */
	SecKillWgt secKill() throws InterruptedException {
		SecKillWgt w = (SecKillWgt) open(SecKillWgt.class, "channel", "SECKILL", "title", "整点秒杀", "needShare", "true", "alarmtext",
				"整点秒杀马上开始了", "shareTitle", "整点秒杀", "shareContent", "手快有", "shareLinkUrl", "http://localhost:17080/event/seckill.html");
		await(() -> all(w, SecKillList.class).size() > 0 && ((ListView) all(w, SecKillList.class).get(0).findViewById(R.id.sec_kill_list))
				.getAdapter() != null);
		return w;
	}

	/** The goods row of the seckill slot shown. */
	static View goods(SecKillWgt w) {
		// Always takes the first SecKillList under the tab layout and renders row 0 anew with no
		// convert view, so the row reflects the adapter's current state, such as the reminder
		// label once it is set.
		ListView list = (ListView) all((View) w.findViewById(R.id.event_tab_layout), SecKillList.class).get(0).findViewById(R.id.sec_kill_list);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void secKillCountsDownToTheNextSlotAndOpensAGood() throws Exception {
		SecKillWgt w = secKill();
		SecKillList slot = all((View) w.findViewById(R.id.event_tab_layout), SecKillList.class).get(0);
		// The digits are spaced one per field, as returnTimeForMidAutmnEvent formats them (1 h 23
		// min 45 s gives " 0   1  :  2   3  :  4   5 "), so this prefix means 01 hours 59 minutes
		// left before the next slot.
		await(() -> text(slot, R.id.sec_kill_count_down_text).startsWith("秒杀倒计时   0   1  :  5   9"));
		View good = ((ViewGroup) goods(w)).getChildAt(0);
		assertEquals("盘锦蟹田米 10斤", text(good, R.id.mid_autumn_good_name));
		assertEquals("抢购价￥29.00   \n ￥69.00 ", text(good, R.id.mid_autumn_good_name_price));
		good.findViewById(R.id.mid_autumn_image).performClick();
		// The image tap pushes PrdDetail onto the same widget container rather than starting an
		// activity.
		assertTrue(w.container.getCurrentWgt() instanceof PrdDetail);
		PrdDetail d = (PrdDetail) w.container.getCurrentWgt();
		await(() -> "邮乐卡支付享9.5折".equals(text(d, R.id.prddetail_sale)));
		await(() -> text(d, R.id.vi_spike_time).startsWith("距离开始还剩 01  :  59"));
		assertEquals("￥29.00", text(d, R.id.vi_spike_price));
	}

	@Test
	public void secKillGoodsDetailShowsAndSellsAtThePagesPrice() throws Exception {
		login();
		SecKillWgt w = secKill();
		// The tab label is the HH:mm of 30 minutes before the server's product start, plus a
		// suffix; for example, a start at 14:30 gives the tab for 14:00. Tapping that label's
		// parent switches the list to that slot.
		String slot = new SimpleDateFormat("HH:mm").format(new Date(server.store.productState.start - 30 * 60000L)) + "场";
		for (TextView t : all(w.findViewById(R.id.sec_kill_time), TextView.class))
			if (t.getText().toString().equals(slot))
				((View) t.getParent()).performClick();
		await(() -> all((View) w.findViewById(R.id.event_tab_layout), SecKillList.class).size() > 0);
		View good = ((ViewGroup) goods(w)).getChildAt(0);
		assertEquals("抢购价￥9.90   \n ￥25.80 ", text(good, R.id.mid_autumn_good_name_price));
		good.findViewById(R.id.mid_autumn_image).performClick();
		PrdDetail d = (PrdDetail) w.container.getCurrentWgt();
		// Here the detail counts down to the end instead of the start; in the two-digit format, "
		// 00  :  59" is 0 hours 59 minutes.
		await(() -> text(d, R.id.vi_spike_time).startsWith("距离结束还剩 00  :  59"));
		assertEquals("￥9.90", text(d, R.id.vi_spike_price));
		assertTrue(d.findViewById(R.id.vi_spike_buy_btn).isShown());
		MidAutumnOrderConfirm oc = confirm((Activity) d.getContext(), d.findViewById(R.id.vi_spike_buy_btn));
		assertEquals("￥9.90", text(oc, R.id.oc_totalprice));
		((EditText) oc.findViewById(R.id.oc_coupon)).setText(captcha());
		oc.findViewById(R.id.goOrderToPay).performClick();
		await(() -> oc.container.getCurrentWgt() instanceof OrderToPay);
		// Takes the last order the server recorded. Its seckillCode and items are joined with a
		// space, so one assertion checks both.
		Map<String, String> order = server.store.orders.orders.get(server.store.orders.orders.size() - 1);
		assertEquals("9101 2601:1601:1:9.90", order.get("seckillCode") + " " + order.get("items"));
	}

	@Test
	public void secKillReminderFiresItsAlarmAndSharing() throws Exception {
		SecKillWgt w = secKill();
		// Tapping the clock on row 0 must toast, relabel the button and schedule an alarm whose
		// trigger is 3 minutes before the slot begins. The test derives the begin as product start
		// plus 120 minutes, so the trigger is start plus 117 minutes.
		goods(w).findViewById(R.id.seckill_clock).performClick();
		assertEquals("设置闹钟提醒成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已设提醒", text(goods(w), R.id.seckill_clock));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long begin = server.store.productState.start + 120 * 60000L;
		assertEquals(begin - 3 * 60000L, alarm.getTriggerAtMs());
		// Fires the alarm's PendingIntent directly; idling the main looper lets the receiver post
		// its notification, and exactly one may exist.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> sent = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, sent.size());
		assertEquals("整点秒杀马上开始了", sent.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Action act = (Action) shadowOf(sent.get(0).contentIntent).getSavedIntent().getSerializableExtra("launch_action");
		assertEquals(SecKillWgt.class.getName(), act.wgtClass);
		// The notification's Action reopens SecKillWgt at that slot, carrying its begin in
		// milliseconds as a string.
		assertEquals(String.valueOf(begin), act.parameters.get("sec_kill_time_action"));
		assertEquals("今日必抢", act.parameters.get("sec_kill_tag_action"));

		// The share button is the first child of the host activity's right title area; it opens a
		// popup whose first item starts the system share with the configured link plus an ad id
		// query.
		View share = ((ViewGroup) ((Activity) w.getContext()).findViewById(R.id.view_right)).getChildAt(0);
		share.performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		Intent sheet = shadowOf((Activity) w.getContext()).getNextStartedActivity();
		assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:17080/event/seckill.html?adid=android_share_wxf"));
	}

	/** The mid-autumn event of the channel, once its rows show. */
	ListView midAutumn(String channel, int rows) throws InterruptedException {
		BaseWgt w = open(MidAutumnEvent.class, "channel", channel, "title", "一元秒杀");
		ListView list = (ListView) w.findViewById(R.id.mid_autumn_event_list);
		// Waits until the adapter holds exactly rows items, so a wrong count for the channel times
		// out rather than failing the later getView calls.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	MidAutumnOrderConfirm confirm(ListView list, int position) throws InterruptedException {
		return confirm((Activity) list.getContext(), list.getAdapter().getView(position, null, list).findViewById(R.id.mid_autumn_go_pay));
	}

	/** From a buy button to its order confirmation, once the captcha shows. */
	MidAutumnOrderConfirm confirm(Activity a, View buy) throws InterruptedException {
		// The buy tap starts ShoppingActivity, which Robolectric does not launch, so the captured
		// intent is built by hand and its container's current widget is the confirmation.
		buy.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		ShoppingActivity s = Robolectric.buildActivity(ShoppingActivity.class, i).setup().get();
		WGTContainer c = (WGTContainer) s.findViewById(R.id.shopping_container);
		MidAutumnOrderConfirm oc = (MidAutumnOrderConfirm) c.getCurrentWgt();
		// Holds until the server has issued exactly one captcha and its image is set, so captcha()
		// returns that one code.
		await(() -> server.store.promo.captchas.size() == 1 && ((ImageView) oc.findViewById(R.id.oc_coupon_btn)).getDrawable() != null);
		return oc;
	}

	String captcha() {
		// Returns the single issued code when confirm's wait has held; with more entries the map's
		// iteration order would decide.
		return server.store.promo.captchas.values().iterator().next();
	}

	@Test
	public void midAutumnEventShowsDetailAndBuysWithCodeTokenAndAddress() throws Exception {
		login();
		ListView list = midAutumn("MAF_OD", 5);
		View good = list.getAdapter().getView(1, null, list);
		assertEquals("海南香蕉 3斤装", text(good, R.id.mid_autumn_good_name));
		assertEquals("立即抢购", text(good, R.id.mid_autumn_go_pay));
		assertEquals("已抢光", text(list.getAdapter().getView(2, null, list), R.id.mid_autumn_go_pay));
		good.findViewById(R.id.mid_autumn_image).performClick();
		WGTContainer pc = ((ProductActivity) list.getContext()).getWgtContainer();
		await(() -> pc.getCurrentWgt() instanceof ProductDetail);
		WebView web = (WebView) pc.getCurrentWgt().findViewById(R.id.webview);
		web.loadUrl("http://link.example/page.html");
		// A native link is consumed on any page, but an activity is started only when the loaded
		// page is on the app's own server, as the next lines check with PersonalOrderList.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ULEMOBILE://uleOrder"));
		assertNull(shadowOf((Activity) pc.getContext()).getNextStartedActivity()); // another site's native link is dropped
		web.loadUrl(PostLifeApplication.config.SERVER_ULE + "/page.html");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ULEMOBILE://uleOrder");
		assertEquals(PersonalOrderList.class.getName(), ((Action) shadowOf((Activity) pc.getContext()).getNextStartedActivity().getSerializableExtra("launch_action")).wgtClass);
		pc.back();
		MidAutumnOrderConfirm oc = confirm(list, 1);
		assertEquals("小邮", text(oc, R.id.oc_consignee));
		assertEquals("￥1.00", text(oc, R.id.oc_totalprice));
		((EditText) oc.findViewById(R.id.oc_coupon)).setText("x" + captcha());
		oc.findViewById(R.id.goOrderToPay).performClick();
		toast("验证码错误");
		((EditText) oc.findViewById(R.id.oc_coupon)).setText(captcha());
		oc.findViewById(R.id.goOrderToPay).performClick();
		await(() -> oc.container.getCurrentWgt() instanceof OrderToPay);
		Map<String, String> order = server.store.orders.orders.get(server.store.orders.orders.size() - 1);
		assertEquals("9201", order.get("seckillCode"));
		assertEquals("2002:1002:1:1.00", order.get("items"));
		assertEquals("A1", order.get("addressId"));
		// After the purchase, the server's stock counter of goods entry 4 must read "1".
		assertEquals("1", server.store.promo.goods.get(4).get("sellStorageNum"));
	}

	@Test
	public void soldOutOrEndedShowsTheServersMessage() throws Exception {
		login();
		MidAutumnOrderConfirm oc = confirm(midAutumn("MAF_OD", 5), 1);
		// The same confirmation is submitted twice while the server's goods entry 4 is changed
		// between taps: first a stock of 5, then 0 with endMinutes of -1. Each refusal must appear
		// as the matching toast.
		server.store.promo.goods.get(4).put("sellStorageNum", "5");
		((EditText) oc.findViewById(R.id.oc_coupon)).setText(captcha());
		oc.findViewById(R.id.goOrderToPay).performClick();
		toast("商品已抢光");
		server.store.promo.goods.get(4).put("sellStorageNum", "0");
		server.store.promo.goods.get(4).put("endMinutes", "-1");
		oc.findViewById(R.id.goOrderToPay).performClick();
		toast("秒杀已结束");
	}

	@Test
	public void freePostageListsItsGoodsAndOpensThem() throws Exception {
		login();
		BaseWgt w = open(ExemptionPostageWgt.class, "channel", "MAF_ED", "title", "天天包邮");
		GridView grid = (GridView) w.findViewById(R.id.exemption_postage_item_layout_gv);
		// Four items are expected. Their button labels show which one can be bought (index 0),
		// which are sold out (1 and 2) and which has not started yet (3).
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		String[] buttons = new String[4];
		for (int i = 0; i < 4; i++)
			buttons[i] = text(grid.getAdapter().getView(i, null, grid), R.id.exemption_postage_item_goPrd_btn);
		assertEquals("[立即购买, 已售罄, 已售罄, 即将开始]", java.util.Arrays.toString(buttons));
		// A sold-out item's button only toasts and starts nothing.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.exemption_postage_item_goPrd_btn).performClick();
		assertEquals("活动结束", ShadowToast.getTextOfLatestToast());
		// The image opens ProductDetail in the same container; back pops it so the grid's buy
		// button can be tapped, which starts an activity for MidAutumnOrderConfirm.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.exemption_postage_item_layout_image).performClick();
		await(() -> w.container.getCurrentWgt() instanceof ProductDetail);
		w.container.back();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.exemption_postage_item_goPrd_btn).performClick();
		Action act = started(grid);
		assertNotNull(act);
		assertEquals(MidAutumnOrderConfirm.class.getName(), act.wgtClass);
	}
}
