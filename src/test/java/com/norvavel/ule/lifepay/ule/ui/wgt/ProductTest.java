/*
 * Robolectric tests for product detail, cart-line edit, brand sales, favourites, share and viewing
 * track, each opening its widget in a fresh activity through a launch Action and checking the
 * result against the stub server's store. start launches the server on its fixed port with no
 * retry, logs out and zeroes the static cart count; tests that need a user call login, which sets
 * the user id and token directly instead of asking the server. This await fails the test itself
 * once 1000 rounds pass, and each round moves the main looper's clock on by 10 ms so delayed posts
 * can run.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.Comment;
import com.norvavel.ule.common.ule.domain.FavoriteItem;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.common.ule.domain.PrdItemInfos;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.stubserver.UleServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Product detail, cart-item edit, brand sales, favourites and track, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class ProductTest {
	UleServer server;
	PostLifeApplication app;
	/**
	 * Currency symbol read from the app's resources, put before expected prices so they match
	 * whatever the resource holds.
	 */
	String rmb;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		app.LogOut();
		// The cart count is a static field that outlives one activity, so it is zeroed before each
		// test; the add-to-cart test waits for it to reach exactly 2.
		PostLifeApplication.cartNumber = 0;
		rmb = app.getString(R.string.RMB_character);
	}

	@After
	public void stop() {
		server.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The user 100001 as the login leaves it. */
	void login() {
		// User 100001 is the key under which the tests seed and read the server's carts and
		// favourites.
		PostLifeApplication.domainUser.userID = "100001";
		PostLifeApplication.domainUser.userToken = "t";
	}

	static ProductActivity open(String wgt, Object... params) {
		Action act = new Action();
		act.actyName = ProductActivity.class.getName();
		act.wgtClass = wgt;
		// Parameters come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// and a name that is not a String throws ClassCastException.
		for (int i = 0; i < params.length; i += 2)
			act.parameters.put((String) params[i], params[i + 1]);
		// The Action travels as the launch_action extra, and ProductActivity shows the widget
		// class it names.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("launch_action", act);
		return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
	}

	/** The detail of a listing once its price shows. */
	static PrdDetail detail(String listId) throws InterruptedException {
		ProductActivity p = open(PrdDetail.class.getName(), "listId", listId);
		PrdDetail d = (PrdDetail) p.getWgtContainer().getCurrentWgt();
		// A non-empty sale price is taken as the sign that the listing has loaded.
		await(() -> text(d, R.id.prdDetial_salePrice_tv).length() > 0);
		return d;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void pick(View root, int grid, int position) {
		AdapterView<?> g = (AdapterView<?>) root.findViewById(grid);
		// Clicks by position with no row view, so the adapter's listener handles the pick.
		g.performItemClick(null, position, position);
	}

	static List<String> names(ColorAdapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(a.getItem(i));
		return out;
	}

	List<Map<String, String>> cart(String userID) {
		List<Map<String, String>> lines = server.store.carts.get(userID);
		// A user with no stored cart gets a new empty list, which is not put on the server.
		return lines == null ? new ArrayList<Map<String, String>>() : lines;
	}

	@Test
	public void detailShowsPicturesPriceColoursAndSpecs() throws Exception {
		PrdDetail d = detail("1001");
		assertEquals("烟台红富士苹果 5斤装", text(d, R.id.prdDetail_titleTop_name_tv));
		assertEquals(rmb + "39.90", text(d, R.id.prdDetial_salePrice_tv));
		ColorAdapter colors = (ColorAdapter) ((AdapterView<?>) d.findViewById(R.id.prdDetail_selectedColor_grd)).getAdapter();
		ColorAdapter specs = (ColorAdapter) ((AdapterView<?>) d.findViewById(R.id.prdDetail_selectedSpecial_grd)).getAdapter();
		assertEquals("[红色, 青色]", names(colors).toString());
		assertEquals("[5斤装, 10斤装]", names(specs).toString());
		assertEquals(2, ((ImageFlipperForBigPic) d.findViewById(R.id.prdDetial_ViewFlipper)).getUrls().size());
		// Picking colour 1 changes the price from 39.90 to 36.90 and the first picture.
		pick(d, R.id.prdDetail_selectedColor_grd, 1);
		assertEquals(rmb + "36.90", text(d, R.id.prdDetial_salePrice_tv));
		assertEquals("http://localhost:17080/img/p1001_4.png", ((ImageFlipperForBigPic) d.findViewById(R.id.prdDetial_ViewFlipper)).getUrls().get(0));
	}
	@Test
	public void shopProductsDetailsShowAddToCartAndBuyNow() throws Exception {
		// Every one of the four listings must show both the add-to-cart and buy-now buttons.
		for (String listId : new String[] { "1001", "1002", "1003", "1004" }) {
			PrdDetail d = detail(listId);
			assertTrue(listId, PromoTest.shown(d.findViewById(R.id.prdDetail_toPay_btn)) && PromoTest.shown(d.findViewById(R.id.prdDetail_toPay_now)));
		}
	}

	@Test
	public void addToCartChangesTheServersCartAndTheCartNumber() throws Exception {
		login();
		PrdDetail d = detail("1001");
		// Colour 1 with spec 1 is item 2013, the item the server cart ends up holding.
		pick(d, R.id.prdDetail_selectedColor_grd, 1);
		pick(d, R.id.prdDetail_selectedSpecial_grd, 1);
		EditText number = (EditText) d.findViewById(R.id.prdDetail_editNum_ET);
		number.setText("6");
		PromoTest.tap(d.findViewById(R.id.prdDetail_toPay_btn));
		// The toast is read straight after the tap with no wait, so the stock check for 6 happens
		// on the tap itself; 2 then passes.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		number.setText("2");
		PromoTest.tap(d.findViewById(R.id.prdDetail_toPay_btn));
		await(() -> PostLifeApplication.cartNumber == 2);
		assertEquals("[{listId=1001, itemId=2013, itemCount=2}]", cart("100001").toString());
		assertEquals("2", text(d.getRootView(), R.id.prddetail_cartNumbers_tv));
	}

	@Test
	public void buyNowGoesToOrderConfirmation() throws Exception {
		login();
		PrdDetail d = detail("1001");
		PromoTest.tap(d.findViewById(R.id.prdDetail_toPay_now));
		Activity acty = (Activity) d.getContext();
		await(() -> shadowOf(acty).peekNextStartedActivity() != null);
		// Buy-now starts an activity whose Action names OrderConfirm and carries a 39.90 total and
		// address A1.
		Action act = (Action) shadowOf(acty).getNextStartedActivity().getSerializableExtra("launch_action");
		assertEquals(OrderConfirm.class.getName(), act.wgtClass);
		assertEquals("39.90", ((OrderConfirmInfo) act.parameters.get("orderConfirmInfo")).totalPrice);
		assertEquals("A1", ((Address) act.parameters.get("address")).addressId);
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		login();
		PrdDetail d = detail("1001");
		// The favourite count goes 0 → 1 → 0 as the picture is tapped twice, with the server list
		// following.
		await(() -> "0".equals(text(d, R.id.prdDetail_favorite_numbers_tv)));
		d.findViewById(R.id.prdDetail_titleDown_pic_img).performClick();
		await(() -> "1".equals(text(d, R.id.prdDetail_favorite_numbers_tv)));
		assertEquals("[{listId=1001, itemId=2001}]", server.store.productState.favorites.get("100001").toString());
		assertEquals("已收藏", text(d, R.id.prdDetail_iv_favorite_titile));
		d.findViewById(R.id.prdDetail_titleDown_pic_img).performClick();
		await(() -> "0".equals(text(d, R.id.prdDetail_favorite_numbers_tv)));
		assertTrue(server.store.productState.favorites.get("100001").isEmpty());
	}

	@Test
	public void shareHandsOnToTheShareSheetAndLogs() throws Exception {
		// DEBUG is turned on before sharing; the final assertion reads UleMobileLog's entries from
		// ShadowLog.
		UleMobileLog.DEBUG = true;
		PrdDetail d = detail("1001");
		Activity acty = (Activity) d.getContext();
		PromoTest.tap(d.findViewById(R.id.prdDetail_ll_share));
		ViewGroup sheet = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// The first entry of the share popup starts an activity whose text contains the item's
		// link; that intent is then handed to WXEntryActivity.
		sheet.getChildAt(0).performClick();
		Intent started = shadowOf(acty).getNextStartedActivity();
		assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).contains("http://mw.shop.example/item/1001.html"));
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, started).create().get();
		// Returning RESULT_OK to WXEntryActivity is followed by an ACTION log entry naming item
		// 2001.
		shadowOf(wx).receiveResult(shadowOf(wx).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("UleMobileLog").stream().anyMatch(l -> l.msg.contains("event=ACTION") && l.msg.contains("name=2001")));
	}

	@Test
	public void commentsList() throws Exception {
		PrdDetail d = detail("1001");
		// The detail shows four comments; tapping the comment picture opens the list, which holds
		// the same four with the same price.
		await(() -> "4条".equals(text(d, R.id.prdDetail_itemsCommentNumbers_tv)));
		PromoTest.tap(d.findViewById(R.id.prdDetail_userComment_img));
		PrdCommentList comments = (PrdCommentList) d.container.getCurrentWgt();
		ListView list = (ListView) comments.findViewById(R.id.user_comments_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("小邮", ((Comment) list.getAdapter().getItem(0)).usrName);
		assertEquals(rmb + "39.90", text(comments, R.id.comments_prdprice));
	}

	@Test
	public void cartItemEditChangesNumberAndSpec() throws Exception {
		login();
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		lines.add(new LinkedHashMap<String, String>(Map.of("listId", "1001", "itemId", "2001", "itemCount", "1")));
		server.store.carts.put("100001", lines);
		// The first edit changes only the count, 1 → 3, which the server line shows once the
		// success toast appears.
		PrdModify m = modify(new PrdItemInfos(new JSONObject("{itemId:'2001',listId:'1001',shopId:'501',itemCount:1,storageNum:20}")));
		((EditText) m.findViewById(R.id.prdDetail_editNum_ET)).setText("3");
		m.findViewById(R.id.prdmodify_ok).performClick();
		await(() -> "修改商品数量成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", lines.get(0).get("itemCount"));
		m = modify(new PrdItemInfos(new JSONObject("{itemId:'2001',listId:'1001',shopId:'501',itemCount:3,storageNum:20}")));
		// The second edit picks colour 1, which replaces item 2001 with 2012 in the same single
		// line and keeps the count at 3.
		pick(m, R.id.prdDetail_selectedColor_grd, 1);
		m.findViewById(R.id.prdmodify_ok).performClick();
		await(() -> lines.size() == 1 && lines.get(0).get("itemId").equals("2012"));
		assertEquals("3", lines.get(0).get("itemCount"));
	}

	/**
	 * Opens PrdModify in ShoppingActivity with the cart line as param_prdinfo and waits for its
	 * price to show.
	 */
	PrdModify modify(PrdItemInfos line) throws InterruptedException {
		Action act = new Action();
		act.actyName = ShoppingActivity.class.getName();
		act.wgtClass = PrdModify.class.getName();
		act.parameters.put("param_prdinfo", line);
		Intent intent = new Intent(app, ShoppingActivity.class).putExtra("launch_action", act);
		ShoppingActivity s = Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
		PrdModify m = (PrdModify) ((WGTContainer) s.findViewById(R.id.shopping_container)).getCurrentWgt();
		await(() -> text(m, R.id.prdDetial_salePrice_tv).length() > 0);
		return m;
	}

	@Test
	public void famousSaleListsFollowsAndOpensItsItems() throws Exception {
		WorkingActivity w = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		FamousSaleEx sale = (FamousSaleEx) w.getContainer().switchView(FamousSaleEx.class);
		ListView list = (ListView) sale.findViewById(R.id.famous_list);
		// The brand sale list has four rows; following row 1 records its name in the famous_time
		// preference.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.famous_item_attention).performClick();
		assertTrue(app.getSharedPreferences("ulePreferences", 0).getString("famous_time", "").contains("邮乐果园水果节"));
		list.performItemClick(row, 1, 1);
		Action act = (Action) shadowOf(w).getNextStartedActivity().getSerializableExtra("launch_action");
		assertEquals("1001,1002,1101,1102", act.parameters.get("multeListId"));
		// The row click's Action is reopened in ProductActivity with its two list parameters, and
		// its grid shows one item per id of 1001,1002,1101,1102.
		ProductActivity p = open(act.wgtClass, "multeListId", act.parameters.get("multeListId"), "multeListCount", act.parameters.get("multeListCount"));
		GridView grid = (GridView) p.findViewById(R.id.famous_item_gv);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
	}

	@Test
	public void myFavouritesListAndDelete() throws Exception {
		login();
		// Seeds one favourite product and two favourite stores for user 100001 before the page
		// opens.
		server.store.productState.favorites("100001").add(new LinkedHashMap<String, String>(Map.of("listId", "1002", "itemId", "2002")));
		server.store.home.storeFavorites.put("100001", new ArrayList<String>(List.of("501", "502")));
		ProductActivity p = open(MyCollection.class.getName());
		GridView goods = (GridView) p.findViewById(R.id.heartgoods_list);
		await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
		assertEquals("海南香蕉 3斤装", ((FavoriteItem) goods.getAdapter().getItem(0)).itemName);
		// Long-pressing the first product and tapping delete in the dialog empties the server's
		// product favourites.
		goods.getOnItemLongClickListener().onItemLongClick(goods, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.heartgoods_dialog_delete).performClick();
		await(() -> server.store.productState.favorites("100001").isEmpty());
		ListView stores = (ListView) p.findViewById(R.id.favoritestore_list);
		View store = stores;
		// Walks up from the store list to its enclosing FavoriteStore, then calls initData(true)
		// on it and waits for two rows.
		while (!(store instanceof FavoriteStore))
			store = (View) store.getParent();
		((FavoriteStore) store).initData(true);
		await(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
		stores.getOnItemLongClickListener().onItemLongClick(stores, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.heartgoods_dialog_delete).performClick();
		// Deleting the first store leaves only store 502 in the server's list.
		await(() -> server.store.home.storeFavorites.get("100001").equals(List.of("502")));
	}

	@Test
	public void myTrackListsViewedProducts() throws Exception {
		// Listing 1002 is viewed before 1001, and the track holds both with 1001 first, the latest
		// view leading.
		detail("1002");
		detail("1001");
		ProductActivity p = open(MyTrack.class.getName());
		ListView list = (ListView) p.findViewById(R.id.myTrack_listView);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(1001L, ((Product) list.getAdapter().getItem(0)).listId);
	}
}
