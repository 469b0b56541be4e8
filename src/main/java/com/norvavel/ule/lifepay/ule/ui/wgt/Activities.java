/*
 * Shows a list of promotional activities, filled from a cached JSON response when one is available
 * or else from a network service. initView inflates the layout, pads the list with a blank header
 * and footer, then calls getData. Both data paths end in mergeData, which filters items by
 * attribute5, market id and app version before binddata hands them to the adapter. A successful
 * network response is cached as its raw string before merging, and getData later parses that same
 * string back into the model. Item clicks are wrapped in an event and passed to the container.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingActivitiesIndexService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.IndexActivitiesItem;
import com.norvavel.ule.common.ule.domain.IndexActivitiesViewModle;
import com.norvavel.ule.common.ule.domain.IndexActivity;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.IndexActivitiesAdapter;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activities extends BaseWgt implements IndexActivitiesAdapter.OnActivityItemClick {
	private PostLifeApplication uleappcontext;
	/**
	 * Sent to the activities service as its client argument in requestData.
	 */
	private final String clmId = "Activities";
	private IndexActivitiesAdapter adapter;
	private ListView mListView;

	public Activities(Context context) {
		super(context);
	}

	public Activities(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Activities(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.activities_layout, this);
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		mListView = (ListView) findViewById(R.id.activities_lv);
		// A blank 50dp header view offsets the first row from the top of the list.
		View head = new View(context);
		android.widget.AbsListView.LayoutParams headLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, UtilTools.dip2Px(context, 50));
		head.setLayoutParams(headLayoutParams);
		View foot = new View(context);
		int fh = UtilTools.dip2Px(context, 50);
		// The footer height defaults to 50dp but follows the host WorkingActivity's getFootHeight
		// when the context is one.
		if (context instanceof WorkingActivity) {
			WorkingActivity wa = (WorkingActivity) context;
			fh = wa.getFootHeight();
		}
		android.widget.AbsListView.LayoutParams dummyLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, fh);
		foot.setLayoutParams(dummyLayoutParams);
		mListView.addHeaderView(head);
		mListView.addFooterView(foot);
		mListView.setVerticalFadingEdgeEnabled(false);
		getData();
	}

	private static final String ACTIVITIES_CACHE_KEY = "activitiesCacheKey";

	/**
	 * Builds a new list in which an item survives only when attribute5 is "0" or "1", its
	 * attribute4 market list admits this market, and at least one of its activities passes the
	 * version check.
	 */
	private void mergeData(IndexActivitiesViewModle item) {
		List<IndexActivitiesItem> datas = item.indexActivities;
		List<IndexActivitiesItem> newData = new ArrayList<IndexActivitiesItem>();
		for (int i = 0; i < datas.size(); i++) {
			IndexActivitiesItem d = datas.get(i);

			// 只保留 attribute5 为 0 或 1、市场匹配且含活动的项
			if (d.attribute5.equals("0")
					|| d.attribute5.equals("1")) {
				String limitMarketId = d.attribute4;
				if (limitMarketId(limitMarketId)) {
					// mergeActivity trims d.activitylist in place, so a kept item carries only the
					// activities that passed.
					int size = mergeActivity(d.activitylist);
					if (size != 0) {
						newData.add(d);
					}
				}
			}
		}
		binddata(newData);
	}

	/**
	 * Removing through the iterator lets the list shrink inside the loop without a
	 * ConcurrentModificationException. The return value is the count left, which is 0 when every
	 * activity was dropped.
	 */
	private int mergeActivity(List<IndexActivity> events) {
		Iterator<IndexActivity> it = events.iterator();
		while (it.hasNext()) {
			IndexActivity indexActivity = it.next();
			if (!checkVersion(indexActivity)) {
				it.remove();
			}
		}
		return events.size();
	}

	/**
	 * 判断本地版本和Json中的版本大小的方法
	 */
	private boolean checkVersion(IndexActivity event) {
		// A version containing a dot is compared as a version name through UtilTools. Any other
		// value is parsed as an integer version code: "12" is kept when the installed versionCode
		// is 12 or more. A dotless value that is not an integer makes Integer.valueOf throw
		// NumberFormatException, which nothing here catches.
		String version = event.version;
		// 使用内存区域的packageinfo
		if (version.contains(".")) {
			// 是字符串的
			return checkLoacalVersionNew(uleappcontext.packageinfo.versionName,
					version);
		} else {
			int versionCodeValue = Integer.valueOf(version);
			return uleappcontext.packageinfo.versionCode >= versionCodeValue;
		}
	}

	/**
	 * 判断本地的版本号和服务端的版本号字符串的大小
	 */
	private boolean checkLoacalVersionNew(String mVersionName,
			String netVersionName) {
		// True when the local version is at least the server version (see UtilTools).
		return UtilTools.checkLoacalVersionNew(mVersionName, netVersionName);
	}

	/**
	 * An empty or null limit means no market restriction. Otherwise the value is split on commas
	 * and needs an exact match: with marketId "20", "10,20" passes, but "10, 20" fails because of
	 * the space.
	 */
	private boolean limitMarketId(String limit) {
		boolean result = true;

		if (!TextUtils.isEmpty(limit)) {
			String[] limits = limit.split("\\,");
			String mMarketId = uleappcontext.config.marketId;
			result = false;
			for (int i = 0; i < limits.length; i++) {
				if (mMarketId.equals(limits[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void getData() {
		// A null or empty cache goes straight to the network. Cached text that fails to parse as
		// JSON is logged, and the code then falls back to the network as well.
		String cache = getCacheData(ACTIVITIES_CACHE_KEY, 3600000);
		if (cache == null || cache.equals("")) {
			requestData();
		} else {
			try {
				IndexActivitiesViewModle item = new IndexActivitiesViewModle(
						new JSONObject(cache));
				mergeData(item);
			} catch (JSONException e) {
				UleLog.excaption(e);
				requestData();
			}
		}
	}

	private void requestData() {

		String serverUrl = uleappcontext.config.SERVER_ULE;
		AppInfo domainAppinfo = uleappcontext.domainAppinfo;
		UserInfo domainUser = uleappcontext.domainUser;
		ulifeandroiddevice deviceInfo = uleappcontext.dev.deviceInfo;
		String client = clmId;
		String marketId = uleappcontext.config.marketId;
		String clientdeviceinfo = uleappcontext.dev.deviceInfo
				.deviceinfojson();
		String loginkey = getContext().getString(R.string.ACTIVITIES_KEY);
		AsyncShoppingActivitiesIndexService activitiesService = new AsyncShoppingActivitiesIndexService(
				serverUrl, domainAppinfo, domainUser, deviceInfo, client,
				marketId, clientdeviceinfo, loginkey, "", "", "");

		activitiesService
				.setIndexActivityServiceListener(new AsyncShoppingActivitiesIndexService.IndexActivityServiceListener() {

					@Override
					public void Success(httptaskresult result, IndexActivitiesViewModle item) {
						// endLoading runs in both Success and Failure, closing the indicator that
						// Start opened.
						uleappcontext.endLoading();
                        if (item != null) {
                        	// Integer.valueOf("0000") is 0, so this tests returnCode == 0.
                        	if (item.returnCode== Integer.valueOf("0000")) {

                        		// An empty activity list shows a toast and returns before
                        		// saveCache. As a result, an empty response is never cached.
                        		if (item.indexActivities == null || item.indexActivities.size() <= 0) {

                        			uleappcontext.openToast(getContext(),
                        					"暂无活动");
                        			return;
                        		}

                        		saveCache(ACTIVITIES_CACHE_KEY, (String) result.Response);
                        		mergeData(item);

                        	} else {
                        		// 返回错误的时候
                        		uleappcontext.openToast(getContext(),
                        				item.returnMessage);
                        	}
                        }

					}

					@Override
					public void Start(httptaskresult result) {
						uleappcontext.startLoading(getContext());
						
					}

					@Override
					public void Failure(httptaskresult result) {
						uleappcontext.endLoading();

					}
				});
		// Exceptions thrown while starting the request are only printed. None of the listener
		// callbacks above is invoked for them by this code.
		try {
			activitiesService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 绑定list数据：首次创建适配器，之后插入到列表头部
	 * 
	 * @param datas
	 *            要绑定的数据
	 */
	private void binddata(List<IndexActivitiesItem> datas) {

		// The first call creates the adapter, wires the click callback and attaches the adapter to
		// the list. Every later call inserts the new items at position 0, ahead of the rows
		// already shown.
		if (adapter == null) {
			adapter = new IndexActivitiesAdapter(uleappcontext);
			adapter.setOnActivityItemClick(this);
			mListView.setAdapter(adapter);
			adapter.addDatas(datas);
		} else {

			adapter.insertDatas(datas, 0);
		}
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

		return INVISIBLE;
	}

	@Override
	public View setRightView() {

		return null;
	}

	@Override
	public int getLifeCycle() {

		return 2;
	}

	@Override
	public boolean needLogin() {

		return false;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.activities_title);
	}

	@Override
	protected boolean needTitle() {

		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {

	}

	@Override
	public String getPageName() {
		return "ACTIVITY";
	}

	/**
	 * container comes from BaseWgt; the Action is passed along unchanged, wrapped in a
	 * UleEventAction.
	 */
	@Override
	public void onActivityClick(Action a) {
		UleEventAction uea = new UleEventAction(a);
		container.alertUleEvent(uea);
	}

}
