/*
 * Shows the user's browsing history. Product list ids are stored as a comma-separated string in
 * the "ulePreferences" store, sent to the multiple-item service, and the returned products fill a
 * MyTrackAdapter list. Paging runs through Page: the adapter calls NextPage, haspage advances the
 * page and checks its bounds, and getData requests the next range, stepping the page back when a
 * request fails. Visit times stored as JSON under "History_Time" are attached to each product, and
 * onBringToFront sorts the list newest first. A title button clears both stored keys and the list,
 * and a button on the empty view asks for the Index page.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingMutipleItemService;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.ule.domain.ProductDetailListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.MyTrackAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的足迹
 */
public class MyTrack extends BaseWgt implements onNextPagerListener {

	private Context mContext;
	private ListView listView;
	private ScrollView mScrollView;
	/**
	 * Prefixed to the message id in getData and passed to the detail page. It is never reassigned
	 * in this class.
	 */
	private String clmId = "";
	private String sectionkey = "";
	private Page mPage;
	private PostLifeApplication uleappcontext;
	private AsyncShoppingMutipleItemService mutipleitemservice = null;
	private MyTrackAdapter listAdapter;
	/**
	 * The comma-separated id string sent to the service on every page request.
	 */
	private String prdlistid;
	/**
	 * The number of stored ids. On a successful response it becomes mPage.total, the limit that
	 * haspage checks.
	 */
	private int prdlistidcount;
	private boolean isFirst = true;
	private Button okView;

	public MyTrack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTrack(Context context) {
		super(context);
	}

	/**
	 * A missing key reads as "", which mergeListIds treats as no history.
	 */
	private void getListIds() {
		SharedPreferences sp = getContext().getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
		String history = sp.getString("list_id_history", "");
		mergeListIds(history);
	}

	@Override
	protected void initView(Context context) {
		uleappcontext = (PostLifeApplication) (context.getApplicationContext());
		this.mContext = context;
		mPage = new Page();
		isFirst = true;
		inflate(mContext, R.layout.mytrack_layout, this);
		listView = (ListView) findViewById(R.id.myTrack_listView);
		mScrollView = (ScrollView) findViewById(R.id.myTrack_empty_sv);
		Button button = (Button) findViewById(R.id.mycollection_empty_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (container != null) {

					// Instead of switching views directly, the button raises an event naming Index
					// and WorkingActivity on the container.
					Action act = new Action();
					act.wgtClass = Index.class.getName();
					act.actyName = WorkingActivity.class.getName();
					UleEventAction uleEventAction = new UleEventAction(act);
					container.alertUleEvent(uleEventAction);
				}
			}
		});
		getListIds();
	}

	@Override
	public void onBringToFront() {
		// 排序
		if (listAdapter != null) {
			if (listAdapter.listProduct != null && !listAdapter.listProduct.isEmpty()) {
				List<Product> prd = listAdapter.listProduct;
				// Visit times are loaded from preferences again before sorting, so the order
				// follows the stored times.
				loadProductTime(prd);
				Collections.sort(prd, new Comparator<Product>() {
					@Override
					public int compare(Product object1, Product object2) {
						String tempTime1 = object1.historyTime;
						String tempTime2 = object2.historyTime;
						int i = 0;
						// Times must match "yyyy-MM-dd HH-mm-ss", which uses dashes in the time
						// part too. If parsing fails, the pair compares as equal.
						SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
						try {
							Date dataTime1 = mFormat.parse(tempTime1);
							Date dataTime2 = mFormat.parse(tempTime2);
							BigDecimal dataBig1 = new BigDecimal(dataTime1.getTime());
							BigDecimal dataBig2 = new BigDecimal(dataTime2.getTime());
							// Negated to put the newest first. A later time has a larger
							// millisecond value, so compareTo returns 1, the minus sign makes it
							// -1, and the later product sorts ahead.
							i = - dataBig1.compareTo(dataBig2);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return i;
					}
				});
				listAdapter.notifyDataSetChanged();
			}
		}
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
		return initRightView();
	}

	private View initRightView() {
		LinearLayout linearLayout = new LinearLayout(uleappcontext);
		// The row is 26dp tall. The same params object is later given centered gravity and is also
		// set on the button.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UtilTools.dip2Px(uleappcontext, 26));
		linearLayout.setLayoutParams(ll);
		ll.gravity = Gravity.CENTER;
		linearLayout.setPadding(0, 0, UtilTools.dip2Px(uleappcontext, 10), 0);
		okView = new Button(uleappcontext);
		okView.setText(R.string.list_history_clear);
		okView.setTextColor(Color.WHITE);
		okView.setTextSize(13);
		okView.setBackgroundResource(R.drawable.filter_sure_bg);
		okView.setPadding(UtilTools.dip2Px(uleappcontext, 15), UtilTools.dip2Px(uleappcontext, 3),
				UtilTools.dip2Px(uleappcontext, 15), UtilTools.dip2Px(uleappcontext, 3));
		okView.setLayoutParams(ll);
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clear button does nothing until the first response has created the adapter.
				if (listAdapter != null) {
					deleteListids();
				}
			}
		});
		linearLayout.addView(okView);
		return linearLayout;
	}

	private void hadData() {
		// Clearing isFirst here means a later empty page will not swap the list for the empty
		// view.
		isFirst = false;
		listView.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
	}

	private void nohadData() {
		// Only an empty result before any data shows the empty view. For example, page 1 returns
		// products and hadData clears isFirst; page 2 then returns none, and the list stays
		// visible.
		if (isFirst) {
			isFirst = false;
			emptyView();
		}
	}

	private void emptyView() {
		listView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}

	private void deleteListids() {
		SharedPreferences sp = getContext().getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
		// The id list and the visit times are removed and committed one after the other, then the
		// adapter is emptied.
		sp.edit().remove("list_id_history").commit();
		sp.edit().remove("History_Time").commit();
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		emptyView();
	}

	private void mergeListIds(String listingIds) {
		if (listingIds != null && !listingIds.equals("")) {
			// For example, "101,202,303" gives a count of 3, which later becomes mPage.total.
			String[] ids = listingIds.split(",");
			int count = ids.length;
			getdata(listingIds, count);
		} else {
			nohadData();
		}
	}

	public void getdata(String prdlistid, int dataCount) {
		this.prdlistid = prdlistid;
		prdlistidcount = dataCount;
		// A new Page makes the request start again from the first range.
		mPage = new Page();
		getData();
	}

	private String getClmId() {
		// Turns null into "" so that string concatenation in getData does not put "null" in front
		// of the message id.
		if (clmId == null) {
			clmId = "";
		}
		return clmId;
	}

	private void getData() {
		mutipleitemservice = new AsyncShoppingMutipleItemService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				getClmId() + PostLifeApplication.MSGID, uleappcontext.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				prdlistid, mPage.start, mPage.end);
		mutipleitemservice
				.setMutipleItemServiceLinstener(new AsyncShoppingMutipleItemService.MutipleItemServiceLinstener() {

					@Override
					public void Success(httptaskresult result, ProductDetailListViewModle detailList) {
						uleappcontext.endLoading();
						if (detailList.returnCode == 0) {
							// The total is the count of stored ids, not a count sent by the
							// server.
							mPage.total = prdlistidcount;
							if (detailList.listInfos != null && detailList.listInfos.size() > 0) {
								hadData();
								showdata(detailList.listInfos);
							} else {
								nohadData();
							}
						} else {
							// An error code steps back the page that haspage advanced, then shows
							// the server's message.
							mPage.decrease();
							nohadData();
							uleappcontext.openToast(getContext(), detailList.returnMessage);
						}
					}

					@Override
					public void Start(httptaskresult result) {
						uleappcontext.startLoading(mContext);
					}

					@Override
					public void Failure(httptaskresult result) {
						uleappcontext.endLoading();
						// A failure also steps back the page, so the next NextPage asks for the
						// same range. The visible views are left unchanged.
						mPage.decrease();
					}
				});
		try {
			mutipleitemservice.getData();
		} catch (Exception e) {
			// Exceptions while starting the request are logged, and the page stays as it was.
			UleLog.excaption(e);
		}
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
		return mContext.getResources().getString(R.string.quick_bar_history);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return null;
	}

	private void loadProductTime(List<Product> products) {
		String listTemp = getContext().getSharedPreferences("ulePreferences", Context.MODE_PRIVATE).getString(
				"History_Time", "");
		HashMap<String, String> map = getListTimeMap(listTemp);

		for (Product tempProduct : products) {
			// An empty map means no times are stored, so the loop stops at once.
			if (map.isEmpty()) {
				break;
			} else if (map.containsKey(tempProduct.listId + "")) {
				tempProduct.historyTime = map.get(tempProduct.listId + "");
			}
		}
	}

	private HashMap<String, String> getListTimeMap(String str) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			// Expects an array of objects, each with "listid" and "time" strings. A parse error
			// keeps the pairs read so far, and an empty string gives an empty map.
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObj = jsonArray.getJSONObject(i);
				hashMap.put(tempObj.getString("listid"), tempObj.getString("time"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	private void showdata(List<Product> products) {
		loadProductTime(products);
		// The first batch creates the adapter, links it to mPage for paging and installs the row
		// click handler. Later batches go through setData.
		if (listAdapter == null) {
			listAdapter = new MyTrackAdapter(getContext(), R.layout.mytrack_list_item, products);
			listAdapter.setOnNextPageListener(this, mPage);
			listAdapter.notifyDataSetChanged();
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's tag carries its product, and rows without a tag are ignored.
					MyTrackAdapter.orderListItemcache cache = (MyTrackAdapter.orderListItemcache) view.getTag();
					if (cache != null) {
						gotoPrd(cache.product);
					}
				}
			});
		} else {
			listAdapter.notifyDataSetChanged();
			listAdapter.setData(products);
		}
	}

	@Override
	protected void startFromAction(Map<String, Object> extra) {
	}

	protected boolean haspage() {
		if (mPage == null) {
			mPage = new Page();
		} else {
			// The page advances before the check. It counts as past the end if PageIndex exceeds
			// PageCount, if there are zero pages, or if start is beyond total.
			mPage.increase();
			if (mPage.PageIndex > mPage.PageCount() || mPage.PageCount() == 0 || mPage.start > mPage.total) {
				Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void NextPage(Page page) {
		if (!haspage()) {
			// With no further page, only the loading indicator is cleared.
			uleappcontext.endLoading();
		} else {
			// Posting defers the request to the view's message queue rather than running it inside
			// the adapter's callback.
			post(new Runnable() {

				@Override
				public void run() {
					getData();
				}
			});
		}
	}

	private void gotoPrd(Product product) {
		hideSoftKeyword();
		if (product != null) {
			WGTContainer container = (WGTContainer) getParent();
			if (container != null) {
				// ITEM_TRACK is set to "HISTORY" before the detail page opens. The page then loads
				// the product by its list id together with clmId.
				PostLifeApplication.ITEM_TRACK = "HISTORY";
				PrdDetail prdDetail = (PrdDetail) container.switchView(PrdDetail.class);
				if (prdDetail != null) {
					prdDetail.getdata(clmId, String.valueOf(product.listId));
				}
			}
		}
	}
}
