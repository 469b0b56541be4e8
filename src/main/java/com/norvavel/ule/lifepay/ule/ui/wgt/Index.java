/*
 * Builds the home-screen widget: a pull-to-refresh page with a large banner pager, a page
 * indicator and a quick-access bar. On creation it inflates the layout, sizes the banner, wires
 * the listeners and loads banner data. It prefers a cached JSON response under the index key that
 * is less than an hour old, and otherwise requests the data from the network service. Received
 * items are filtered by the app's version code before their image URLs feed the pager adapter.
 * Banner clicks and fast-bar actions both pass through onActionEvent, and the loading view is
 * hidden one second after either source reports it has finished.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.adapter.IndexScrollAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.FastBar;
import com.norvavel.ule.lifepay.ule.ui.component.Indicator;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.view.ChildViewPager;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Index extends BaseWgt implements ViewPager.OnPageChangeListener,
		IndexScrollAdapter.OnChildClickLinstener, PullToRefreshView.OnHeaderRefreshListener {
	private static final String TAG = "IndexMain";

	private ChildViewPager bigPager;
	private Indicator indicator;
	private PullToRefreshView mPullToRefreshView;
	private FastBar fastBar;
	private PostLifeApplication app;

	public Index(Context context) {
		super(context);
	}

	public Index(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Index(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LoadingView loading;
	/**
	 * Order matters here: setListener creates bigAdapter, and getData may call bindBigData on a
	 * cache hit, which uses that adapter. setPagerDefaultHeight needs bigPager, so the view
	 * lookups must come first.
	 */
	@Override
	protected void initView(Context context) {
		UleLog.debug(TAG, "initView");
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.index_layout, this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pullrefresh);
		bigPager = (ChildViewPager) findViewById(R.id.index_big_pager);
		indicator = (Indicator) findViewById(R.id.index_big_indicator);
		fastBar = (FastBar) findViewById(R.id.index_fastbar);
		loading = (LoadingView) findViewById(R.id.index_loading);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		indicator.setStyle(2);
		setPagerDefaultHeight();
		setListener();
		getData();
	}

	/**
	 * Builds a vertical button with a 20dp icon above the province text from app.myProvince. The
	 * whole button is hidden when the province is empty, but the text is still set either way.
	 */
	private LinearLayout createTitleLeftBtn(Context context) {
		LinearLayout provinceBtn = new LinearLayout(context);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		provinceBtn.setLayoutParams(params);
		provinceBtn.setPadding(UtilTools.dip2Px(context, 4f), 0, 0, 0);
		provinceBtn.setGravity(Gravity.CENTER);
		provinceBtn.setOrientation(LinearLayout.VERTICAL);

		ImageView provinceImg = new ImageView(context);
		params = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, 20f),
				UtilTools.dip2Px(context, 20f));
		provinceImg.setLayoutParams(params);
		provinceImg.setImageResource(R.drawable.index_position_selector);

		TextView provinceTV = new TextView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		provinceTV.setLayoutParams(params);
		provinceTV.setSingleLine(true);
		provinceTV.setGravity(Gravity.CENTER);
		provinceTV.setTextSize(14f);
		provinceTV.setTextColor(0xFFFFFFFF);

		provinceBtn.addView(provinceImg);
		provinceBtn.addView(provinceTV);
		if(TextUtils.isEmpty(app.myProvince)){
			provinceTV.setVisibility(GONE);
			provinceBtn.setVisibility(GONE);
		}else{
			provinceTV.setVisibility(VISIBLE);
			provinceBtn.setVisibility(VISIBLE);
		}
		provinceTV.setText(app.myProvince);
		return provinceBtn;
	}

	/**
	 * 设置大banner高度
	 */
	private void setPagerDefaultHeight() {
		// The cast assumes the pager's parent in index_layout is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigPager.getLayoutParams();
		int w = getResources().getDisplayMetrics().widthPixels;
		// Uses a 720:320 aspect ratio, multiplying before dividing so integer division loses
		// little; for example, a 1080 px wide screen gives 1080*320/720 = 480 px.
		int h = w * 320 / 720;
		params.height = h;
		bigPager.setLayoutParams(params);
	}

	/**
	 * Set to true once the pager has been resized to match the first loaded banner bitmap, so
	 * later bitmaps leave the height alone.
	 */
	private boolean _reSized = false;
	private void reSize(final int height) {
		// The resize is posted to the view's message queue, so the flag only becomes true when the
		// runnable runs; bitmaps that load before then can each post a resize.
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams mLayoutParams = bigPager.getLayoutParams();
				mLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
				mLayoutParams.height = height;
				bigPager.setLayoutParams(mLayoutParams);
				_reSized = true;
			}
		});
	}

	private void setListener() {
		bigPager.setOnPageChangeListener(this);
		// This adapter is created once and reused: bindBigData clears and refills it on every
		// load.
		bigAdapter = new IndexScrollAdapter(app);
		bigAdapter.setOnImageBitmapLoadedLinstener(new IndexScrollAdapter.OnImageBitmapLoadedLinstener() {
			@Override
			public void onBitmapLoaded(Bitmap bmp) {
				if (!_reSized) {
					int bW = bmp.getWidth();
					int bH = bmp.getHeight();
					int sW = getResources().getDisplayMetrics().widthPixels;
					// Scales the bitmap's aspect ratio to the screen width; for example, a 640x300
					// bitmap on a 1080 px screen gives 1080*300/640 = 506 px.
					int h = sW * bH / bW ;
					reSize(h);
				}
			}
		});
		bigAdapter.setOnChildClickLinstener(this);
		bigPager.setAdapter(bigAdapter);
		fastBar.setOnChildViewAction(new OnChildViewAction() {
			@Override
			public void onAction(Action action) {
				onActionEvent(action);
			}
		});
		// The fast bar finishing its load also schedules the loading view to be hidden.
		fastBar.setOnLoadDataFinishListener(new FastBar.OnLoadDataFinishListener() {
			@Override
			public void onDataLoadFinish() {
				taskFinish();
			}
		});
	}

	public void getData(){
		UleLog.debug(TAG, "getData");
		// Data is loaded only while no banner list has been bound; a valid cache hit skips the
		// network request entirely.
		boolean noBigData = bigData == null;
		if(noBigData && !getCacheData(PostLifeApplication.config.INDEX_KEY)){
			getBigIndexData(false);
		}
	}

	private List<IndexItemInfo> bigData;
	private IndexScrollAdapter bigAdapter;

	/**
	 * Replaces bigData, clears the adapter and adds image URLs in list order, so adapter positions
	 * match bigData indexes, which onChildClick relies on. Setting the adapter again refreshes the
	 * pager, and the indicator is reset to the page count at position 0.
	 */
	private void bindBigData(IndexFeatureInfo item) {
		UleLog.debug(TAG, "bindBigData");
		bigData = matchInfo(item.indexInfo);
		bigAdapter.release();
		int total = bigData.size();
		for (int i = 0; i < total; i++) {
			UleLog.error(TAG, bigData.get(i).imgUrl);
			bigAdapter.addData(bigData.get(i).imgUrl);
		}
		bigPager.setAdapter(bigAdapter);
		indicator.reSet(total, 0);
		if(total >= 0)bigPager.setCurrentItem(0);
	}

	/**
	 * 根据版本号，匹配相关的活动Banner显示
	 */
	private List<IndexItemInfo> matchInfo(List<IndexItemInfo> infos) {
		// attribute3 is parsed as '#'-separated 'key|value' pairs. An item is added when
		// versionCode >= minVersion and dropped when versionCode > maxVersion, so an item with no
		// minVersion is never added. With "minVersion|10#maxVersion|20", version 15 keeps the
		// item, 25 drops it and 5 never adds it. A null attribute3 or a non-numeric value only
		// skips that item, through the catch.
		List<IndexItemInfo> itemInfos = new ArrayList<IndexItemInfo>();
		if (null != infos && infos.size() > 0) {
			int size = infos.size();
			for (int i = 0; i < size; i++) {
				try {
					String[] ps = infos.get(i).attribute3.split("#");
					boolean aboveMax = false;
					for (int partIndex = 0; partIndex < ps.length; partIndex++) {
						int index = ps[partIndex].indexOf("|");
						// index > 0 requires a non-empty key before the '|'; parts without one are
						// ignored.
						if (index > 0) {
							String key = ps[partIndex].substring(0, index);
							String value = ps[partIndex].substring(index + 1);
							if (key.equals("minVersion")) {
								if (app.packageinfo.versionCode >= Integer.parseInt(value)) {
									itemInfos.add(infos.get(i));
								}
							}
							if (key.equals("maxVersion")) {
								if (app.packageinfo.versionCode > Integer.parseInt(value)) {
									aboveMax = true;
									if (itemInfos != null && itemInfos.size() > 0) {
										try{
											itemInfos.remove(infos.get(i));
										}catch(Exception e){
											UleLog.excaption(e);
										}
									}
								}
							}
						}
					}
					// This covers pairs given in reverse order: with "maxVersion|20#minVersion|10"
					// and version 25, the earlier removal finds nothing, then minVersion adds the
					// item, and this line removes it again.
					if (aboveMax) itemInfos.remove(infos.get(i));
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
		}
		return itemInfos;
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator dot in step with the page the user swipes to.
		indicator.go2(position);
	}
	
	@Override
	public void onBringToFront() {
	}
	
	/** 点击大banner区域 **/
	@Override
	public void onChildClick(View v, int position, int length) {
		// position indexes bigData in the same order the adapter received the URLs. The click is
		// logged and the banner title is stored in the global ITEM_TRACK string before the action
		// runs.
		UleMobileLog.onClick(
				getContext(),"","大banner",
				bigData.get(position).title,
				PostLifeApplication.domainUser.userID);
		PostLifeApplication.ITEM_TRACK = "INDEX_BIG_BANNER#"
				+ bigData.get(position).title;
		Action action = null;
		try {
			// If building the Action throws, action stays null and onActionEvent ignores it.
			action = new Action(getContext(), bigData.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		onActionEvent(action);
	}
	
	/**
	 * There are three outcomes. If needLogin is "true" (any case) and the user is not logged in,
	 * the container switches to Login. If the action targets this same widget class, nothing
	 * happens. Otherwise the action is wrapped in a UleEventAction and passed to the container.
	 */
	private void onActionEvent(Action action){
		if(null != action){
			String needLogin = (String) action.parameters.get("needLogin");
			if(null != needLogin && needLogin.toUpperCase(Locale.CHINA).equals("TRUE") && !app.islogin()){
				if (container != null) container.switchView(Login.class);
			}else if(action.wgtClass.equals(this.getClass().getName())){
				UleLog.error("indexChildViewAction----2", this.getClass().getName());
				String pager = (String)action.parameters.get("pager");
				return;
			}else{
				UleLog.error("indexChildViewAction----3", action.wgtClass + action.actyName);
				container.alertUleEvent(new UleEventAction(action));
			}
		}
	}
	/**
	 * Callback through which FastBar hands actions back; setListener implements it by forwarding
	 * to onActionEvent.
	 */
	public interface OnChildViewAction{
		public void onAction(Action action);
	}

	/** 刷新 **/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The fast-bar cache is removed before the reload so it fetches fresh data; the banner
		// request is forced to the network with the pull-refresh flag, so its callbacks close the
		// refresh header.
		fastBar.removeFastBarCache();
		fastBar.getData();
		getBigIndexData(true);
	}

	/**
	 * 请求大banner数据缓存数据
	 */
	private boolean getCacheData(String key) {
		// The save time is stored under key + "_time". If it is missing or not numeric, the
		// exception path returns false. If it is older than 3,600,000 ms, the cached data is
		// deleted and false is returned; for example, data saved at t is stale at t + 3,700,000.
		UleLog.debug(TAG, "getCacheData");
		boolean result = false;
		try {
			long cacheTime = Long.valueOf(app.getSharedPreferences(key + "_time"));
			long now = System.currentTimeMillis();
			if ((now - cacheTime) > 1000 * 3600) {
				app.removeSharedPreferences(key);
				return result;
			}
		} catch (Exception e) {
			return result;
		}
		String data = app.getSharedPreferences(key);
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				if (key.equals(PostLifeApplication.config.INDEX_KEY)) {
					IndexFeatureInfo info = new IndexFeatureInfo(json);
					// Integer.valueOf("0000") is 0, so only returnCode 0 binds the cached banners.
					if (info.returnCode == Integer.valueOf("0000").intValue()) {
						bindBigData(info);
					}
				}
				dismissLoading();
				// The result is true whenever the JSON parses, even if the code was not 0 and
				// nothing was bound; in both cases the network request is skipped.
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Created lazily on the first request and reused for every later request, including pull
	 * refreshes.
	 */
	private AsyncShoppingNewGetIndexService bigIndexService = null;
	// The service and its listener are created once; the listener reads the current request type from here
	private boolean pullRefreshRequest = false;

	private void getBigIndexData(final boolean isPullRefresh) {
		// Stored in a field because the listener is created only once and must read the current
		// request's type, not the parameter of the first call.
		pullRefreshRequest = isPullRefresh;
		if (bigIndexService == null) {
			// The location is read only when the service is created; later requests reuse those
			// coordinates, and empty strings are sent if no location is available.
			Location location = app.getLocation();
			String lat = "";
			String lon = "";
			if (null != location) {
				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
			}
			bigIndexService = new AsyncShoppingNewGetIndexService(
					PostLifeApplication.config.SERVER_ULE,PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "",
					app.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					PostLifeApplication.config.INDEX_KEY, "1", lat, lon);
			bigIndexService.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
				@Override
				public void Success(httptaskresult result, IndexFeatureInfo item) {
					// On a success code, the raw response and the current time are saved so
					// getCacheData can serve them for the next hour.
					if (item.returnCode == Integer.valueOf("0000").intValue()) {
						String ret = (String)result.Response;
						app.setSharedPreferences(PostLifeApplication.config.INDEX_KEY, ret);
						app.setSharedPreferences(PostLifeApplication.config.INDEX_KEY + "_time",String.valueOf(System.currentTimeMillis()));
						bindBigData(item);
					} else {
						app.openToast(getContext(), item.returnMessage);
					}
					// Both outcomes schedule the loading view to be hidden, but the header is
					// closed only for pull-to-refresh requests.
					taskFinish();
					if(pullRefreshRequest){
						referenceComplete(0);
					}
				}
				@Override
				public void Start(httptaskresult result) {
				}
				@Override
				public void Failure(httptaskresult result) {
						app.openToast(getContext(),
							getResources().getString(R.string.net_error));
						taskFinish();
						if(pullRefreshRequest){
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

	/** 刷新信息 **/
	@SuppressLint("SimpleDateFormat")
	public void referenceComplete(int new_count){
		// Sets the header's last-update text to the current time. A count of 0 shows a success
		// toast, a negative count a failure toast, and a positive count no toast.
		String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if(new_count == 0){
			app.openToast(getContext(), "刷新成功");
		}else if(new_count < 0){
			app.openToast(getContext(), "刷新失败，请再试一次~");
		}
	}

	/** 数据加载完成 **/
	private void taskFinish() {
		// Waits 1000 ms before hiding the loading view.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
			}
		}, 1 * 1000);
	}

	private void dismissLoading() {
		UleLog.debug(TAG, "dismissLoading");
		if(null != loading)loading.setVisibility(GONE);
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
		// No back button on this page.
		return View.GONE;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		// Besides returning the title text, this adds the province button to the header and puts a
		// 25dp square icon to the left of a title that wraps its content.
		header.addCustomView(createTitleLeftBtn(getContext()));
		Drawable icon = getResources().getDrawable(R.drawable.postal_icon);
		int length = UtilTools.dip2Px(getContext(), 25f);
		icon.setBounds(0, 0, length, length);
		header.titleView.setCompoundDrawables(icon, null, null, null);
		ViewGroup.LayoutParams mLayoutParams = header.titleView.getLayoutParams();
		mLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		header.titleView.setLayoutParams(mLayoutParams);
		return "邮生活";
	}

	@Override
	public String getPageName() {
		return "INDEX";
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected void startFromAction(Map<String, Object> map) {
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}
}
