/*
 * A home-screen view that stacks an image banner pager, held in the list header, above a paged
 * product list inside a pull-to-refresh container, with a loading overlay on top. Building the
 * view inflates the layout, sizes the pager from the screen width and calls getData. getData binds
 * the banner from a one-hour SharedPreferences cache or fetches it, then fetches the first list
 * page. Later list pages are loaded as onScroll calls NextPage and then getSmallIndexData, with
 * isScroll preventing overlapping requests. A pull refresh resets paging and uses finishCount to
 * report when the banner fetch ends, while the shared fast bar is added to the header on attach
 * and removed on detach.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingListingIndexGetService;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderNumersInfoService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.ule.domain.ListingIndexViewModle;
import com.norvavel.ule.common.ule.domain.OrderNumbersModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.IndexScrollAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.SmallIndexAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.FastBar;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.wgt.Index;
import com.norvavel.ule.lifepay.ule.ui.wgt.PrdDetail;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.util.ViewCacher;
import com.norvavel.ule.log.UleMobileLog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexMain extends RelativeLayout implements
		IndexScrollAdapter.OnChildClickLinstener, ViewPager.OnPageChangeListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = "IndexMain";
	private ChildViewPager bigPager;// 上层BigPager
	private SlideIndicator indicator;

	private ListView listView;
	private SmallIndexAdapter adapter;
	private FastBar fastBar;
	private Index.OnChildViewAction listener;

	private Page mPage;
	private LoadingView loading;
	private PostLifeApplication app;

	private AsyncShoppingNewGetIndexService bigIndexService = null;

	private AsyncShoppingListingIndexGetService smallIndexService = null;

	private IndexFeatureInfo bigData = null;

	private IndexScrollAdapter bigAdapter;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Refresh progress counter: -1 means no pull refresh is running, so the banner callbacks skip
	 * the increment; onHeaderRefresh sets 0, one banner completion raises it to freshNum and
	 * triggers referenceComplete, which puts it back to -1.
	 */
	private int finishCount = -1;

	/**
	 * Number of banner completions a pull refresh waits for before reporting its result.
	 */
	private final int freshNum = 1;

	private View header;

	private View footer;

	/**
	 * Set after the first loaded banner bitmap resizes the pager, so later bitmaps leave the
	 * height as it is.
	 */
	private boolean _reSized = false;

	/**
	 * Passed as the type argument of every listing request.
	 */
	private String type = "1";

	public IndexMain(Context context) {
		super(context);

		this.initView(context);
	}

	public IndexMain(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initView(context);
	}

	public IndexMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initView(context);
	}

	private void initView(Context context) {
		app = (PostLifeApplication) context.getApplicationContext();
		mPage = new Page();
		// Starts with no list-page request pending, so the first scroll to the end may request a
		// page.
		isScroll = false;
		inflate(context, R.layout.view_index_small, this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pullrefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.index_small_list);
		listView.setVerticalFadingEdgeEnabled(false);
		header = inflate(context, R.layout.view_index_header, null);
		bigPager = (ChildViewPager) header
				.findViewById(R.id.index_big_pager);
		ViewGroup.LayoutParams params = bigPager.getLayoutParams();
		int w = this.getResources().getDisplayMetrics().widthPixels;
		// Initial banner height at a 480:320 ratio, e.g. a 1080 px wide screen gives 1080 * 320 /
		// 480 = 720 px.
		int h = (w * 320 / 480);

		params.height = h;

		bigPager.setLayoutParams(params);
		bigPager.setOnPageChangeListener(this);
		indicator = (SlideIndicator) header
				.findViewById(R.id.index_big_indicator);

		this.listView.addHeaderView(header);

		this.footer = new View(context);
		footer.setBackgroundColor(0xfff1f1f1);

		int footerHeight = UtilTools.dip2Px(context, 60);

		// Inside a WorkingActivity the footer spacer matches that activity's footer height plus
		// 5dp; any other context keeps the 60dp default.
		if (context instanceof WorkingActivity) {
			WorkingActivity activity = (WorkingActivity) context;

			footerHeight = activity.getFootHeight()
					+ UtilTools.dip2Px(context, 5);
		}

		AbsListView.LayoutParams footLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, footerHeight);
		footer.setLayoutParams(footLayoutParams);

		listView.addFooterView(footer);

		// adapter is still null at this point, so the list shows only header and footer until
		// bindSmallData installs a SmallIndexAdapter.
		listView.setAdapter(adapter);

		bigAdapter = new IndexScrollAdapter(this.app);
		bigAdapter
				.setOnImageBitmapLoadedLinstener(new IndexScrollAdapter.OnImageBitmapLoadedLinstener() {
					// Scales the bitmap's aspect ratio to the screen width, e.g. a 640x320 bitmap
					// on a 1080 px screen gives 1080 * 320 / 640 = 540 px; reSize applies only the
					// first such height.
					public void onBitmapLoaded(Bitmap bmp) {
						int bW = bmp.getWidth();
						int bH = bmp.getHeight();

						int sW = IndexMain.this.getResources()
								.getDisplayMetrics().widthPixels;
						int h = (sW * bH / bW);

						IndexMain.this.reSize(h);

					}
				});
		bigAdapter.setOnChildClickLinstener(this);
		bigPager.setAdapter(bigAdapter);

		loading = new LoadingView(context);
		LayoutParams loadingLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added last so it covers the list; dismissLoading hides it after a cache hit or a
		// finished task.
		this.addView(loading, loadingLayoutParams);

		UleLog.debug(TAG, "init before getData");

		// Runs the first load during construction, before the view is attached.
		this.getData();
	}

	private void removeFastBar() {
		if (header != null && fastBar != null) {
			((ViewGroup) header).removeView(fastBar);
		}
	}

	private void initFastBar(Context context) {
		// One FastBar is shared through ViewCacher, created and cached only when none exists;
		// because Android lets a view have just one parent, removeFastBar must take it off this
		// header on detach before another header can add it.
		fastBar = (FastBar) ViewCacher.INSTANCE.getView(FastBar.class.getName());

		if (fastBar == null) {
			fastBar = new FastBar(context);
			fastBar.setBackgroundColor(0xffffffff);
			LinearLayout.LayoutParams fastLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			fastBar.setLayoutParams(fastLayoutParams);

			ViewCacher.INSTANCE.cacheView(fastBar);
		}
		if (header instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) header;
			parent.addView(fastBar);
		}

		fastBar.setOnChildViewAction(new Index.OnChildViewAction() {
			public void onAction(Action action) {
				if (null != listener) {
					listener.onAction(action);
				}
			}
		});

		// When the fast bar finishes loading, the overlay is hidden after the same one-second
		// delay as the fetches.
		fastBar.setOnLoadDataFinishListener(new FastBar.OnLoadDataFinishListener() {
			public void onDataLoadFinish() {
				taskFinish();
			}
		});

		// The order badge count is fetched only for a logged-in user.
		if (app.islogin()) {
			getOrderNumber();
		}
	}

	public void getData() {
		// The banner is fetched only when none is bound and the cache lookup misses; the product
		// list is always requested.
		if (bigData == null && !this.getCacheData(app.config.INDEX_KEY)) {
			this.getBigIndexData();
		}

		this.getSmallIndexData();
	}

	public void setOnChildViewAction(Index.OnChildViewAction viewAction) {
		listener = viewAction;
	}

	/**
	 * Replaces the banner contents: clears the adapter, adds each image URL in order, reassigns
	 * the adapter so the pager rebuilds its pages, updates the indicator count and returns to the
	 * first page.
	 */
	private void bindBigData(IndexFeatureInfo item) {
		bigData = item;
		bigAdapter.release();
		int total = item.indexInfo.size();
		for (int i = 0; i < total; i++) {
			UleLog.error("IndexMain", item.indexInfo.get(i).imgUrl);
			bigAdapter.addData(item.indexInfo.get(i).imgUrl);
		}
		bigPager.setAdapter(bigAdapter);
		indicator.setTotalCount(total);
		if (total >= 0) {
			bigPager.setCurrentItem(0);
		}
	}

	private void bindSmallData(ListingIndexViewModle item) {
		if (adapter == null) {
			adapter = new SmallIndexAdapter(app, R.layout.item_small_index,
					item.listingIndexInfos);
			adapter.notifyDataSetChanged();
			this.listView.setAdapter(adapter);
			setHandle();
		} else {
			adapter.addData(item.listingIndexInfos);
		}
	}

	/**
	 * Stores the raw response with a millisecond timestamp under key + "_time", which getCacheData
	 * reads to judge freshness.
	 */
	private void saveCache(String key, String ret) {
		app.setSharedPreferences(key, ret);
		app.setSharedPreferences(key + "_time",
				String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Returns true once the cached string parses as JSON, even when its return code is not
	 * success, so getData then skips the network banner fetch. A missing or non-numeric timestamp
	 * makes Long.valueOf throw and counts as a miss. An entry saved two hours ago gives 7,200,000
	 * > 3,600,000 ms, so its data is removed and false is returned.
	 */
	private boolean getCacheData(String key) {
		boolean res = false;

		try {
			long cacheTime = Long.valueOf(app.getSharedPreferences(key
					+ "_time"));
			long now = System.currentTimeMillis();
			// cached data older than one hour is discarded
			if (now - cacheTime > 3600 * 1000) {
				app.removeSharedPreferences(key);
				return res;
			}

		} catch (Exception e) {
			return res;
		}

		String data = app.getSharedPreferences(key);
		if (data != null) {
			try {
				JSONObject json;
				json = new JSONObject(data);
				// 缓存bigIndexService 数据
				if (key.equals(app.config.INDEX_KEY)) {
					IndexFeatureInfo info = new IndexFeatureInfo(json);
					// Integer.valueOf("0000") is 0, so success is a return code of zero.
					if (info.returnCode == Integer.valueOf("0000")) {
						this.bindBigData(info);
					}
				}
				// 缓存smallIndexService数据
				else if (key.equals(PostLifeApplication.config.INDEX_KEY2)) {
					ListingIndexViewModle info = new ListingIndexViewModle(
							json, PostLifeApplication.config.INDEX_PROD_LIST);
					if (info.returnCode == Integer.valueOf("0000")) {
					}
				}
				// A usable cached entry hides the loading overlay immediately.
				this.dismissLoading();
				res = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	private void getBigIndexData() {
		// The banner service is built once and reused by later fetches such as pull refresh, so
		// its listener and its location values come from the first call.
		if (bigIndexService == null) {

			// Without a location fix, latitude and longitude are sent as empty strings.
			Location location = app.getLocation();
			String lat = "";
			String lon = "";
			if (location != null) {
				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
			}

			bigIndexService = new AsyncShoppingNewGetIndexService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "",
					app.config.marketId,
					app.dev.deviceInfo.deviceinfojson(),
					app.config.INDEX_KEY, "1", lat, lon);
			bigIndexService
					.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

						public void Start(httptaskresult result) {

						}

						public void Success(httptaskresult result,
								IndexFeatureInfo item) {
							if (item.returnCode == Integer.valueOf("0000")) {
								// Only successful responses are cached, so a failed fetch leaves
								// the previous cache in place.
								String ret = (String) result.Response;
								saveCache(app.config.INDEX_KEY, ret);
								bindBigData(item);
							} else {
								app.openToast(
										getContext(),
										item.returnMessage);
							}

							// Hides the overlay after a delay; the counter only advances during a
							// pull refresh, where reaching freshNum reports success.
							taskFinish();
							if (finishCount >= 0)
								finishCount++;
							if (finishCount >= freshNum) {
								referenceComplete(0);
							}
						}

						public void Failure(httptaskresult result) {
							app.openToast(
									getContext(),
									getResources().getString(R.string.net_error));

							taskFinish();
							if (finishCount >= 0)
								finishCount++;
							if (finishCount >= freshNum) {
								// A network failure during refresh ends the refresh with the
								// failure toast.
								referenceComplete(-1);
							}
						}
					});

		}
		try {
			bigIndexService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSmallIndexData() {

		// A new listing service is made for every page, with the offset start - 1 and the page
		// size taken from mPage.
		smallIndexService = new AsyncShoppingListingIndexGetService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "",
				app.config.marketId, "",
				PostLifeApplication.config.INDEX_PROD_LIST, this.type,
				String.valueOf(mPage.start - 1), String.valueOf(mPage.PageSize));
		smallIndexService
				.setListingIndexGetServiceLinstener(new AsyncShoppingListingIndexGetService.ListingIndexGetServiceLinstener() {

					public void Start(httptaskresult result) {

					}

					public void Success(httptaskresult result,
							ListingIndexViewModle item) {
						// Clears the pending flag so the next scroll to the end can request
						// another page.
						isScroll = false;
						if (item.returnCode == Integer.valueOf("0000")) {
							mPage.total = item.total;
							bindSmallData(item);
						} else {
							// Undoes the page increase made by NextPage, so the same page is
							// requested again on the next scroll to the end.
							mPage.decrease();
							app.openToast(
									getContext(),
									item.returnMessage);
						}
					}

					public void Failure(httptaskresult result) {
						isScroll = false;
						mPage.decrease();
						app.openToast(
								getContext(),
								getResources().getString(R.string.net_error));
					}
				});

		try {
			smallIndexService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isShowLoading() {
		return (this.loading.getVisibility() == View.VISIBLE);
	}

	/**
	 * Consumes a back press only while the loading overlay is showing, hiding it; otherwise
	 * returns false so the caller handles back.
	 */
	public boolean backKeyDown() {
		boolean handle = false;
		if (this.isShowLoading()) {
			UleLog.debug(TAG, "backKeyDown true");
			this.dismissLoading();
			handle = true;
		}
		return handle;
	}

	private void dismissLoading() {
		UleLog.debug(TAG, "dismissLoading");
		if (loading != null) {
			this.loading.setVisibility(View.GONE);
		}
	}

	private void taskFinish() {
		// Dismissal waits one second after a task ends.
		this.postDelayed(new Runnable() {

			public void run() {
				dismissLoading();
			}
		}, 1000);
	}

	private void reSize(final int height) {
		// Posted to the view's message queue, so the layout change runs on the UI thread.
		this.post(new Runnable() {

			public void run() {
				if (!_reSized) {
					ViewGroup.LayoutParams mLayoutParams = bigPager.getLayoutParams();

					mLayoutParams.width = LayoutParams.MATCH_PARENT;
					mLayoutParams.height = height;

					bigPager.setLayoutParams(mLayoutParams);

					_reSized = true;
				}
			}
		});
	}

	/**
	 * Wraps a banner item in an Action for the listener; exceptions while building the Action are
	 * logged and dropped.
	 */
	private void dispatchIndex(IndexItemInfo item) {
		try {
			Action a = new Action(this.getContext(), item);
			if (null != listener) {
				listener.onAction(a);
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * position indexes bigData.indexInfo; the tracking string is set before the action is
	 * dispatched.
	 */
	public void onChildClick(View v, int position, int length) {
		UleMobileLog.onClick(this.getContext(), "", "大banner",
				bigData.indexInfo.get(position).title,
				PostLifeApplication.domainUser.userID);
		PostLifeApplication.ITEM_TRACK = "INDEX_BIG_BANNER#"
				+ bigData.indexInfo.get(position).title;
		this.dispatchIndex(bigData.indexInfo.get(position));
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Keeps the indicator on the pager's selected page.
	 */
	public void onPageSelected(int i) {
		indicator.setCurrent(i);
	}

	/**
	 * Clears the fast bar cache keys, starts the refresh counter at 0, resets paging and drops the
	 * adapter so the first new page replaces the list instead of appending. The banner is fetched
	 * without checking its cache.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		this.removeCache();
		finishCount = 0;
		mPage = new Page();
		adapter = null;
		this.getBigIndexData();
		this.getSmallIndexData();
	}

	@SuppressLint("SimpleDateFormat")
	public void referenceComplete(int new_count) {
		String now = UtilTools.getCurrentTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));
		String updatePrefix = this.getResources().getString(
				R.string.pull_to_refresh_last_update);
		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if (new_count == 0) {
			app.openToast(getContext(), "刷新成功");
		} else if (new_count < 0) {
			app.openToast(getContext(),
					"刷新失败，请再试一次~");
		}
		finishCount = -1;
	}

	/**
	 * Fetches pending order counts and shows the sum of the to-pay and to-sign counts on the fast
	 * bar, e.g. 2 and 3 give 5.
	 */
	private void getOrderNumber() {
		AsyncShoppingOrderNumersInfoService service = new AsyncShoppingOrderNumersInfoService(
				app.config.SERVER_ULE,
				app.domainAppinfo,
				PostLifeApplication.domainUser,
				app.dev.deviceInfo,
				"PERSONAL_CENTER",
				app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(),
				"ysh");
		service.setonListOrderNumbersInfoServiceLinstener(new AsyncShoppingOrderNumersInfoService.ListOrderNumbersInfoServiceLinstener() {

			public void Success(httptaskresult result, OrderNumbersModle item) {
				if (item.returnCode == Integer.valueOf("0000")) {
					try {
						// Non-numeric counts make Integer.valueOf throw, which is logged and
						// leaves the badge unchanged.
						int toPay = Integer.valueOf(item.numbersInfo.toPayNum);
						int toSign = Integer
								.valueOf(item.numbersInfo.toSignOrderNum);
						if (fastBar != null) {
							fastBar.setOrderNumber(toPay + toSign);
						}
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				} else {
					if (item.returnCode == 23) {
					}
				}
			}

			public void Start(httptaskresult result) {
			}

			public void Failure(httptaskresult result) {
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setHandle() {
		// A product tap records tracking and asks the listener to open ProductActivity with the
		// PrdDetail widget and the item's listingId.
		adapter.setOnSingleItemClickLinstener(new SmallIndexAdapter.OnSingleItemClickLinstener() {
			public void onItemClick(View v,
					ListingIndexViewModle.ListingIndexItem item) {
				PostLifeApplication.ITEM_TRACK = "INDEX_SMALL_BANNER#"
						+ item.listingId;
				UleMobileLog.onClick(IndexMain.this.getContext(),
						"", "小banner", item.listingId,
						PostLifeApplication.domainUser.userID);
				try {
					Action a = new Action();
					a.actyName = ProductActivity.class.getName();
					a.wgtClass = PrdDetail.class.getName();
					a.parameters.put("listId", item.listingId);
					if (null != listener) {
						listener.onAction(a);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the list is scrolled to its end
				int lastPostion = firstVisibleItem + visibleItemCount;
				if (totalItemCount - lastPostion < 1 && !isScroll) {
					isScroll = true;
					NextPage(mPage);
				}
			}
		});
	}

	/**
	 * True while a list-page request is pending; it is set in onScroll and cleared when the
	 * request ends or when no page is left.
	 */
	private boolean isScroll;

	/**
	 * Moves to the next page only while PageIndex is below PageCount; at the last page it clears
	 * the pending flag, so scrolling does nothing more.
	 */
	private void NextPage(Page page) {
		mPage = page;

		if (mPage.PageIndex < (int) mPage.PageCount()) {
			mPage.increase();
			getSmallIndexData();
		} else {
			isScroll = false;
		}
	}

	/**
	 * Removes only the fast bar cache and its timestamp; the banner cache keeps its own one-hour
	 * expiry.
	 */
	private void removeCache() {
		app.removeSharedPreferences(app.config.FAST_BAR);
		app.removeSharedPreferences(app.config.FAST_BAR + "_time");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Adds the shared fast bar to this header on every attach, matching its removal on detach.
		this.initFastBar(this.getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		this.removeFastBar();
	}

	/**
	 * Refreshes the order badge when the host resumes and the user is logged in.
	 */
	public void onResume() {
		if (app.islogin()) {
			getOrderNumber();
		}

	}

	/**
	 * Refreshes the order badge right after login.
	 */
	public void onLogin() {
		if (app.islogin()) {
			getOrderNumber();
		}
	}
}
