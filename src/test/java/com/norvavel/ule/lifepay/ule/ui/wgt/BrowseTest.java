/*
 * Robolectric tests drive the category tab, the search bar and its keyword history, the product
 * list with paging, sort tabs and filter panel, a store page and the brand street against a stub
 * server. A new server is built and started on a fixed port before each test and stopped after it.
 * Tests build each activity themselves: next and open follow launches through the shadow's
 * recorded intents, and await runs the main looper until asynchronous loads land. Widget state is
 * found by searching the view tree with all, or by reflecting into PrdList with grid.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.KeyWordData;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.FilterActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.PrdGridAdapter;
import com.norvavel.ule.lifepay.ule.ui.view.KeyWordHistoryView;
import com.norvavel.ule.lifepay.ule.ui.view.UleAutoMatchEditTextView;
import com.norvavel.ule.stubserver.UleServer;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Categories, search, product lists and their filters, stores and the brand street, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class BrowseTest {
	UleServer server;
	/**
	 * Kept as a controller, not just the activity, so a test can drive the lifecycle, as the
	 * search test does with pause and resume.
	 */
	ActivityController<WorkingActivity> main;
	WorkingActivity acty;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
		((PostLifeApplication) RuntimeEnvironment.getApplication()).LogOut();
		main = Robolectric.buildActivity(WorkingActivity.class).setup();
		acty = main.get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each of up to 1000 rounds moves the looper clock 10 ms and sleeps 10 ms of real time,
	 * letting replies from the server's threads post back. The final assertTrue fails the test if
	 * the condition never holds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> all(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root))
			out.add((T) root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	/** The activity that the last one started, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent, so each call yields the following
		// launch; with no launch left the intent is null and the test fails on it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Parameters are read pairwise as key then value; an odd count throws on the last key. The
	 * Action travels under the same "launch_action" extra the app's own launches use, as the brand
	 * street test reads back.
	 */
	static ProductActivity open(String wgt, String... params) {
		Action act = new Action();
		act.actyName = ProductActivity.class.getName();
		act.wgtClass = wgt;
		for (int i = 0; i < params.length; i += 2)
			act.parameters.put(params[i], params[i + 1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("launch_action", act);
		return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
	}

	/** The grid adapter of the product list's current sort tab. */
	static PrdGridAdapter grid(PrdList list) throws Exception {
		// Both fields are private: gridAdapters maps a tab id to its adapter and mDefault holds
		// the current tab's id, so the lookup follows the selected tab and is null until that tab
		// has an adapter.
		Field adapters = PrdList.class.getDeclaredField("gridAdapters"), tab = PrdList.class.getDeclaredField("mDefault");
		adapters.setAccessible(true);
		tab.setAccessible(true);
		return ((Map<Integer, PrdGridAdapter>) adapters.get(list)).get(tab.get(list));
	}

	static List<String> names(Adapter adapter) {
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list; any item that is not a Product throws
		// ClassCastException.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			out.add(((Product) adapter.getItem(i)).listName);
		return out;
	}

	/** The product list of the activity once its current tab shows count products or more. */
	static PrdList loaded(ProductActivity p, int count) throws InterruptedException {
		// Reflection's checked exceptions are rethrown unchecked because BooleanSupplier cannot
		// throw them.
		PrdList list = all(p.getWgtContainer(), PrdList.class).get(0);
		await(() -> {
			try {
				return grid(list) != null && grid(list).getCount() >= count;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return list;
	}

	@Test
	public void categoriesListAndOpenAProductList() throws Exception {
		((RadioGroup) acty.findViewById(R.id.main_footer)).getChildAt(1).performClick();
		GridView top = all(acty.getContainer(), GridView.class).get(0);
		await(() -> top.getAdapter() != null);
		assertEquals(8, top.getCount());
		top.performItemClick(null, 0, 0);
		ProductActivity p = next(acty, ProductActivity.class);
		ExpandableListView sub = (ExpandableListView) p.findViewById(R.id.categorylist_expandable_list);
		await(() -> sub.getExpandableListAdapter() != null && sub.getExpandableListAdapter().getGroupCount() > 0
				&& sub.getExpandableListAdapter().getChildrenCount(0) == 2);
		assertEquals(2, sub.getExpandableListAdapter().getGroupCount());
		// performItemClick takes flat positions, which count group headers, so child 0 of group 0
		// is converted first.
		sub.performItemClick(null, sub.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		PrdList list = loaded(p, 10);
		assertEquals("烟台红富士苹果 5斤装", names(grid(list)).get(0));
		// Asking for item 6, three before the end of a 10-item page, is expected to start the next
		// page's load; the following wait needs 11 or more items.
		grid(list).getItem(10 - 1 - 3);
		loaded(p, 11);
	}

	@Test
	public void searchSuggestsKeepsAndClearsItsHistory() throws Exception {
		((RadioGroup) acty.findViewById(R.id.main_footer)).getChildAt(1).performClick();
		((View) acty.findViewById(R.id.search_bar_edit).getParent()).performClick();
		UleAutoMatchEditTextView edit = (UleAutoMatchEditTextView) acty.findViewById(R.id.search_bar_edit);
		edit.setText("苹");
		await(() -> edit.getAdapter() != null && edit.isPopupShowing());
		// Suggestion items are Map entries whose key holds the suggested text.
		assertTrue(((Map.Entry<?, ?>) edit.getAdapter().getItem(0)).getKey().toString().contains("苹"));
		edit.setText("苹果");
		acty.findViewById(R.id.search_bar_search_go).performClick();
		loaded(next(acty, ProductActivity.class), 10);

		// The history list is read only after a pause and resume of the main activity, and the
		// searched keyword is expected first.
		main.pause().resume();
		ListView history = all(acty.getContainer(), KeyWordHistoryView.class).get(0).getLisView();
		assertEquals("苹果", history.getAdapter().getItem(0));
		acty.findViewById(R.id.keyword_history_clear).performClick();
		// Clearing drops the adapter entirely rather than leaving an empty one, and the stored
		// keyword table is then checked to be empty too.
		assertNull(history.getAdapter());
		KeyWordData data = new KeyWordData().open(acty);
		assertEquals(0, data.getAllDataByTable().getCount());
		data.close();
	}

	@Test
	public void productListPagesAndSorts() throws Exception {
		ProductActivity p = open(PrdList.class.getName(), "searchKey", "苹果", "searchClmid", "");
		PrdList list = loaded(p, 10);
		// As in the category test, reading item 6 pulls the next page, and this search's stub data
		// yields 12 items.
		grid(list).getItem(10 - 1 - 3);
		loaded(p, 12);
		assertEquals("烟台红富士苹果 5斤装", names(grid(list)).get(0));
		assertEquals("苹果", ((TextView) p.findViewById(R.id.title)).getText().toString());
		// The tab is found by its label, and the click goes to the label's parent, the view that
		// acts as the tab.
		TextView priceTab = all(list, TextView.class).stream().filter(t -> "价格".contentEquals(t.getText())).findFirst().get();
		((View) priceTab.getParent()).performClick();
		// Switching tabs changes mDefault, so this waits on the price tab's own adapter, not the
		// one already filled.
		loaded(p, 10);
		assertEquals("洛川苹果脆片 100克", names(grid(list)).get(0));
	}

	/** Picks the row of the filter panel, and in its picker the entry with the label, as FilterActivity hands it back. */
	static void pick(ProductActivity p, int row, String label) {
		p.findViewById(row).performClick();
		DummyActivityForResultActy dummy = next(p, DummyActivityForResultActy.class);
		Intent go = shadowOf(dummy).getNextStartedActivityForResult().intent;
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, go).setup().get();
		ListView rows = all(filter.findViewById(android.R.id.content), ListView.class).get(0);
		for (int i = 1; i < rows.getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (label.equals(item instanceof BrandInfo ? ((BrandInfo) item).brandName
					: item instanceof ListPromotionInfo ? ((ListPromotionInfo) item).promotionName : item))
				rows.performItemClick(null, i, i);
		}
		assertTrue(filter.isFinishing());
		shadowOf(dummy).receiveResult(go, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	@Test
	public void productListFiltersByBrandCityAndPromotion() throws Exception {
		ProductActivity p = open(PrdList.class.getName(), "searchKey", "苹果", "searchClmid", "");
		PrdList list = loaded(p, 10);
		// The first ImageView in the right-hand title area opens the filter panel.
		all(p.findViewById(R.id.view_right), ImageView.class).get(0).performClick();
		pick(p, R.id.filter_list_brand, "洛川");
		pick(p, R.id.filter_list_city, "陕西");
		pick(p, R.id.filter_list_promotion, "满99减10");
		assertEquals("洛川", ((TextView) p.findViewById(R.id.filter_list_tv_brand)).getText().toString());
		p.findViewById(R.id.filter_list_btn_ok).performClick();
		// After OK the FilterList panel is gone from the content view and the list reloads with
		// the three filters applied.
		assertTrue(all(p.findViewById(android.R.id.content), FilterList.class).isEmpty());
		loaded(p, 2);
		assertEquals(List.of("洛川红富士苹果 5斤", "洛川红富士苹果 10斤"), names(grid(list)));
	}

	@Test
	public void emptyResultSaysSo() throws Exception {
		ProductActivity p = open(PrdList.class.getName(), "searchKey", "没有这种东西", "searchClmid", "");
		await(() -> "抱歉，没有找到相关的商品".equals(ShadowToast.getTextOfLatestToast()));
		// An empty result never creates an adapter for the current tab, so grid is null rather
		// than empty.
		assertNull(grid(all(p.getWgtContainer(), PrdList.class).get(0)));
	}

	@Test
	public void storeShowsProductsScoreAndFavourite() throws Exception {
		// The user is set straight on the static domainUser, after the setup's log-out, because
		// favourites are stored per user id.
		PostLifeApplication.domainUser.userID = "100001";
		PostLifeApplication.domainUser.userToken = "token";
		ProductActivity p = open(StoreWgt.class.getName(), "storeId", "501", "clmId", "BrandStreet");
		ListView products = (ListView) p.findViewById(R.id.store_layout_lv);
		await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
		StoreWgt store = all(p.getWgtContainer(), StoreWgt.class).get(0);
		RatingBar score = (RatingBar) store.findViewById(R.id.score_layout_rb);
		await(() -> score.getRating() > 0);
		// Expects about the mean of three scores: 13.9 / 3 ≈ 4.63, within 0.1.
		assertEquals((4.8f + 4.6f + 4.5f) / 3, score.getRating(), 0.1f);
		assertEquals("邮乐果园", ((TextView) p.findViewById(R.id.title)).getText().toString());
		// The favourite bar is the store view's last child; the like image is the first child of
		// its second child.
		ViewGroup fav = (ViewGroup) store.getChildAt(store.getChildCount() - 1);
		ImageView like = (ImageView) ((ViewGroup) fav.getChildAt(1)).getChildAt(0);
		like.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The test waits for the button to become clickable again before reading the server's
		// favourites for the user.
		await(like::isClickable);
		assertTrue(server.store.home.storeFavorites.get("100001").contains("501"));
		// A second click on the same button removes the store from the favourites again.
		like.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await(like::isClickable);
		assertFalse(server.store.home.storeFavorites.get("100001").contains("501"));
	}

	@Test
	public void brandStreetOpensABrandsStore() throws Exception {
		Action act = new Action();
		act.actyName = WorkingActivity.class.getName();
		act.wgtClass = BrandStoreWgt.class.getName();
		// BrandStoreWgt is shown inside the main activity itself; its first image is taken to be a
		// brand entry.
		acty.jump(act);
		await(() -> !all(acty.getContainer(), UleImageView.class).isEmpty());
		all(acty.getContainer(), UleImageView.class).get(0).performClick();
		Intent go = shadowOf(acty).getNextStartedActivity();
		Action store = (Action) go.getSerializableExtra("launch_action");
		assertEquals(StoreWgt.class.getName(), store.wgtClass);
		assertEquals("501", store.parameters.get("storeId"));
	}
}
