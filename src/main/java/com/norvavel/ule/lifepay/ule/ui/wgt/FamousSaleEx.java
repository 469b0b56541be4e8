/*
 * Lists special-sale promotions, each with a live countdown to its end time, and opens the product
 * grid for a tapped promotion. initView builds the list with a header spacer and a footer, creates
 * a timer that ticks once a second, and schedules getData. getData loads page data from a one-hour
 * SharedPreferences cache, or otherwise from AsyncShoppingFamousSaleService. Both routes end in
 * bindData, which appends items, records each item's parsed end time by list index in endTimes,
 * and starts the timer when data first arrives. The timer is cancelled on detach and restarted on
 * attach. onItemClick passes the promotion's name and comma-joined listing ids to FamousItem
 * through an Action.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingFamousSaleService;
import com.norvavel.ule.common.ule.domain.FamousSaleItem;
import com.norvavel.ule.common.ule.domain.FamousSaleViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.FamousSaleListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.page.ADPage;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 特卖专场
 */
public class FamousSaleEx extends BaseWgt implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		AsyncShoppingFamousSaleService.FamousSaleServiceListener {
	private PostLifeApplication app;
	private ListView famousList;
	private FamousSaleListAdapter adapter;
	/**
	 * Null until the first bindData; the delayed check in getData uses this to load only once.
	 */
	private List<FamousSaleItem> items;

	private LoadingView loading;
	private LoadingView footLoading;
	private CountDownTimer _myCount;
	/**
	 * Keyed by the item's index in items, with its end time in epoch ms as the value; an index
	 * whose endTime failed to parse has no entry.
	 */
	private Map<Integer, Long> endTimes = new HashMap<Integer, Long>();
	private SimpleDateFormat dataDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private ADPage page;

	/**
	 * Prefix for the cache entries: the page index is appended to it for the JSON response, plus
	 * "_time" for the time it was saved.
	 */
	private static final String FAMOUS_CACHE_KEY = "famous_cache_key_309";
	private boolean _hasData = false;
	/**
	 * _hasData records that bindData has run; _counterRunning keeps bindData and
	 * onAttachedToWindow from starting the timer twice.
	 */
	private boolean _counterRunning = false;
	private boolean isLoadingData = false;

	public FamousSaleEx(Context context) {
		super(context);

	}

	public FamousSaleEx(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FamousSaleEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication) context.getApplicationContext();

		inflate(context, R.layout.wgt_famous_sale_layout, this);
		famousList = (ListView) this.findViewById(R.id.famous_list);

		// A 50 dp blank header row sits above the first item.
		View head = new View(context);
		AbsListView.LayoutParams headLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UtilTools.dip2Px(context, 50));
		head.setLayoutParams(headLayoutParams);
		famousList.addHeaderView(head);

		LinearLayout foot = new LinearLayout(context);
		foot.setOrientation(LinearLayout.VERTICAL);
		// Footer rows are 60 dp tall, or the activity's foot height when the host is a
		// WorkingActivity; a hidden loading view and a blank spacer of the same height are stacked
		// vertically.
		int fh = UtilTools.dip2Px(context, 60);
		if(context instanceof WorkingActivity){
			WorkingActivity wa = (WorkingActivity) context;
			fh = wa.getFootHeight();
		}
		footLoading = new LoadingView(context);
		LinearLayout.LayoutParams footLoadingLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, fh);
		foot.addView(footLoading, footLoadingLayoutParams);
		footLoading.setVisibility(View.GONE);
		View dummyFoot = new View(context);
		LinearLayout.LayoutParams dummyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, fh);
		foot.addView(dummyFoot, dummyLayoutParams);
		AbsListView.LayoutParams footLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		foot.setLayoutParams(footLayoutParams);
		famousList.addFooterView(foot);

		famousList.setOnItemClickListener(this);
		famousList.setOnScrollListener(this);

		page = new ADPage();
		// refreshes the remaining time of every visible item once a second
		_myCount = new CountDownTimer(Long.MAX_VALUE, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// findViewWithTag(i) boxes i to an Integer and matches a view whose tag equals it,
				// so only rows that are currently laid out get updated; the Long.MAX_VALUE
				// duration keeps the timer ticking until cancel().
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						TextView text = (TextView) famousList.findViewWithTag(i);
						if (text != null && endTimes.get(i) != null) {
							text.setText(caculateTime(i));

						}
					}
				}
			}

			@Override
			public void onFinish() {
			}
		};
		loading = new LoadingView(context);
		FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(loading, loadingLayoutParams);
		getData();
	}

	private String caculateTime(int i) {
		// Local time is shifted by PostLifeApplication.TIME_DIFF before it is compared with the
		// end time; e.g. 90,000 ms remaining goes to UtilTools.returnTime, while 800 ms or any
		// negative value returns the expired text.
		long now = System.currentTimeMillis();
		now += PostLifeApplication.TIME_DIFF;
		// Callers check endTimes.get(i) first; unboxing a missing entry here would throw.
		long end = endTimes.get(i);
		long time = end - now;
		if (time > 1000) {
			return UtilTools.returnTime(time);
		} else {
			return "已到期";
		}
	}

	public void getData() {
		// Loading is deferred by 500 ms and skipped if items was filled in the meantime;
		// postDelayed returns false when the runnable could not be queued, and that is only
		// logged.
		boolean success = postDelayed(new Runnable() {

			@Override
			public void run() {
				if (items == null) {
					loadData();
				}
			}

		}, 500);
		UleLog.error("postDelayed", "success: " + success);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer restarts only once data exists; bindData handles the first start.
		if (_hasData && !_counterRunning) {
			_myCount.start();
			_counterRunning = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling and clearing the flag lets the next attach start the timer again.
		if (_hasData) {
			_myCount.cancel();
			_counterRunning = false;
		}
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);
		}
	}

	private void bindData(List<FamousSaleItem> d) {

		// The adapter and items are created together on the first bind; later binds append to
		// them.
		if (adapter == null) {
			adapter = new FamousSaleListAdapter(getContext());
			famousList.setAdapter(adapter);

			items = new ArrayList<FamousSaleItem>();

		}

		items.addAll(d);
		// Only the newly appended items are parsed: with 10 existing and 5 new, i runs from 10 to
		// 14, the same indices the timer looks up.
		for (int i = items.size() - d.size(); i < items.size(); i++) {
			try {
				long millionSeconds = dataDateFormat.parse(items.get(i).endTime).getTime();
				endTimes.put(i, millionSeconds);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		adapter.addDatas(d);
		dismissLoading();
		// _hasData is set after this check, so this branch starts the timer only on the first
		// bind.
		if (!_hasData && !_counterRunning) {
			_myCount.start();
			_counterRunning = true;
		}
		_hasData = true;
	}

	private void loadData() {
		// isLoadingData blocks a second load until a cache hit, Success or Failure clears it.
		if (!isLoadingData) {
			isLoadingData = true;
			
			// Runs through the view's message queue; a cache miss falls through to the network
			// request.
			this.post(new Runnable() {

				@Override
				public void run() {
					if (!getCahceData(page)) {
						getFamousSaleData();
					}

				}
			});
		}
	}

	// cached data older than one hour is discarded
	private boolean getCahceData(ADPage _page) {
		try {
			// Any failure to read or parse the stored timestamp, such as when nothing has been
			// saved yet, counts as a miss.
			long cacheTime = Long.valueOf(app.getSharedPreferences(FAMOUS_CACHE_KEY + _page.pageIndex + "_time"));
			long now = System.currentTimeMillis();
			// An entry older than 3,600,000 ms counts as a miss and its data entry is removed; the
			// timestamp entry stays until saveCache overwrites it.
			if (now - cacheTime > 1000 * 60 * 60) {
				app.removeSharedPreferences(FAMOUS_CACHE_KEY + _page.pageIndex);
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		String data = app.getSharedPreferences(FAMOUS_CACHE_KEY + _page.pageIndex);
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				FamousSaleViewModle mode = new FamousSaleViewModle(jsonObject);
				
				try {
					// A non-numeric total leaves page.total unchanged.
					page.total = Integer.valueOf(mode.total);
				} catch (Exception e) {}
				bindData(mode.itemInfo);
				isLoadingData = false;
				dismissLoading();
				return true;
			} catch (JSONException e) {
				// Corrupt JSON is printed and reported as a miss, so the network fetch runs.
				e.printStackTrace();
			}
		}

		return false;

	}

	private void saveCache(String ret, ADPage _page) {
		// Stores the raw response under the page key and the current epoch ms under the "_time"
		// key, which getCahceData reads back.
		app.setSharedPreferences(FAMOUS_CACHE_KEY + _page.pageIndex, ret);
		app.setSharedPreferences(FAMOUS_CACHE_KEY + _page.pageIndex + "_time", String.valueOf(System.currentTimeMillis()));
	}

	private void getFamousSaleData() {
		AsyncShoppingFamousSaleService _service = new AsyncShoppingFamousSaleService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo
						.deviceinfojson());
		_service.setFamousSaleServiceListener(this);
		try {
			_service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins ids with commas: ["a","b","c"] builds ",a,b,c", and substring(1) drops the leading
	 * comma; null or empty input gives an empty string.
	 */
	private String mergeListIds(List<String> listIds) {
		String id = "";
		if (listIds == null || listIds.size() == 0) {

		} else {
			StringBuilder sb = new StringBuilder();
			for (String _id : listIds) {
				sb.append(",").append(_id);
			}
			id = sb.substring(1);
		}
		return id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header and footer rows were added without data, so getItem returns null for them and
		// the click does nothing.
		FamousSaleItem item = (FamousSaleItem) parent.getAdapter().getItem(position);
		Action a = new Action();
		a.actyName = ProductActivity.class.getName();
		a.wgtClass = FamousItem.class.getName();
		if (item != null) {
			a.parameters.put("title", item.promotionName);
			// FamousItem.startFromAction reads these two keys and fetches only when both are
			// present.
			a.parameters.put("multeListId", mergeListIds(item.listingId));
			a.parameters.put("multeListCount", item.listingId.size());

			UleMobileLog.onClick(getContext(), "", "特卖", item.promotionName, PostLifeApplication.domainUser.userID);
			PostLifeApplication.ITEM_TRACK = "SPECIAL_SALE#"+item.promotionName;
			if (a != null) {
				UleLog.error("BrandStoreWgt----3", a.wgtClass + a.actyName);
				// Hands the Action, which names ProductActivity and the FamousItem widget, to the
				// container as an event.
				container.alertUleEvent(new UleEventAction(a));
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollType) {

		

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Near the end means the last visible row is within two of totalItemCount, and the list
		// must be longer than the screen.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 2 && totalItemCount > visibleItemCount) {
			// On the last page the footer loading view is hidden; on other pages nothing happens
			// here.
			if (page.pageIndex != page.pageCount()) {
				if (isLoadingData) {
				}
			}
			else {
				footLoading.setVisibility(View.GONE);
				
			}
		}
	}

	@Override
	public void Start(httptaskresult result) {

	}

	@Override
	public void Success(httptaskresult result, FamousSaleViewModle item) {
		if (item == null) {
			app.openToast(getContext(), getContext().getString(R.string.net_error));
			isLoadingData = false;
		} else {
			// Integer.valueOf("0000") is 0; a nonzero code shows returnMessage and leaves items
			// and the cache untouched.
			if (item.returnCode != Integer.valueOf("0000").intValue()) {
				app.openToast(getContext(), item.returnMessage);
				isLoadingData = false;
			} else {
				try {
					page.total = Integer.valueOf(item.total);
				} catch (Exception e) {}
				// The raw Response string is cached for the current page before binding, so
				// getCahceData can later rebuild the same model from it.
				String ret = (String) result.Response;
				saveCache(ret, page);
				bindData(item.itemInfo);
				isLoadingData = false;
			}
		}
	}

	@Override
	public void Failure(httptaskresult result) {
		// No retry is scheduled; clearing isLoadingData lets a later loadData call try again.
		app.openToast(getContext(), getContext().getString(R.string.net_error));
		isLoadingData = false;
	}

	@Override
	public void onBringToFront() {

	}

	@Override
	public void onSentToBack() {

	}

	@Override
	public void onAddToStack() {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public int leftBackVisibility() {
		return View.VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.special_sell);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> parms) {
		String s = (String) parms.get("title");
		// Only a non-empty title replaces the default from getTitleString.
		if (s != null && !s.equals("")) {
			changeTitleText(s);

		}
	}

	@Override
	public String getPageName() {
		return "SPECIAL";
	}

}
