/*
 * Shows the user's orders in a pull-to-refresh list with a footer for choosing orders and paying
 * for them. getOrderdata stores the status filters and loads the first page through loadOrderdata,
 * whose service callback either binds the orders to the adapter or swaps in an empty layout. The
 * adapter asks for the next page through NextPage as the user scrolls near the end. Selection
 * lives in each Order's isChoose flag within cachedFirstItem's order list, and the footer total
 * and select-all box are recomputed from those flags. Orders of type "2601" cannot be combined
 * with other chosen orders.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@Deprecated
public class orderlist extends RelativeLayout implements
		onNextPagerListener {
	/**
	 * Holds the list view and receives the pull-down gesture; a header refresh reloads from a
	 * fresh Page instead of appending.
	 */
	PullToRefreshView pullToRefreshView;
	private ListView listView = null;
	private Page mPage = new Page();
	private orderlistAdapter adapter = null;
	private Context mContext;
	/**
	 * Filter values passed as they stand to the order service; index 1 of CO_ORDER_STATUS also
	 * switches on the selection footer and per-row checkboxes.
	 */
	public static final String[] CO_ORDER_STATUS = { "", "3", "4", "7"  };
	public static final String[] DLO_ORDER_STATUS = { "", "3", "7,8,9","4,5,6,7,8,9,10,41", "4,5,6,10,41" };
	public static final String[] SHIP_ITEM_NOTIFY_EMAIL = { "0", "7", "9", "" };

	private String RMB = "";

	private String mCo_order_status = CO_ORDER_STATUS[0];
	private String mDlo_order_status = DLO_ORDER_STATUS[0];
	private String mShip_item_notify_email = SHIP_ITEM_NOTIFY_EMAIL[0];

	/**
	 * Stays true until a load returns at least one order, and bindNoOrderInfo sets it back, so
	 * getOrderdata only reloads while nothing is shown.
	 */
	private boolean isFirst = true;
	/**
	 * Set by loadOrderdata and cleared by getOrderdata; getCurrentNumbers uses it to tell "not
	 * loaded yet" apart from a real total.
	 */
	private boolean refreshed = false;
	private PostLifeApplication mApp;
	private BaseWgt mContainer;
	// 订单页面底部VIEW

	private CheckBox mFooterChooseIMG;
	private TextView mFooterTotalPrice;
	private TextView mFooterToPayBTN;
	/**
	 * Response of the first page or of the latest accepted refresh; the select-all, totals,
	 * validation and pay actions all read its order list.
	 */
	private OrderListViewModle cachedFirstItem;
	private View mFooterView;

	private orderListener listener;

	public interface orderListener {
		public void gotoPay(List<Order> orders);

		public void gotoOrderDetail(Order order);

		public void GoIndex();
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The checkbox's tag, not its checked state, records whether select-all is on; a
			// missing tag counts as off, so the first tap selects all.
			if (v == mFooterChooseIMG) {
				Boolean isChoose = (Boolean) v.getTag();
				if (isChoose == null || isChoose == false) {
					isChoose = true;
					mFooterChooseIMG.setTag(isChoose);
					mFooterChooseIMG.setChecked(true);
				} else {
					isChoose = false;
					mFooterChooseIMG.setTag(isChoose);
					mFooterChooseIMG.setChecked(false);
				}
				chooseAllItems(isChoose);

			} else if (v == mFooterToPayBTN) {
				// Hands over the whole cached order list with its isChoose flags; the listener
				// decides which orders to pay.
				if (listener != null && cachedFirstItem != null
						&& cachedFirstItem.orderInfo != null) {
					listener.gotoPay(cachedFirstItem.orderInfo.orders);
				}
			}
		}
	};

	public orderlist(Context context, BaseWgt container) {
		super(context);
		this.mContext = this.getContext();
		this.mContainer = container;
		this.mApp = (PostLifeApplication) mContext.getApplicationContext();
		RMB = mContext.getString(R.string.RMB_character);
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.white));

		listView = new ListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		listView.setVerticalFadingEdgeEnabled(false);
		pullToRefreshView = new PullToRefreshView(context);
		pullToRefreshView.setOrientation(LinearLayout.VERTICAL);
		pullToRefreshView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		pullToRefreshView.setPadding(0, 0, 0,
				UtilTools.dip2Px(mContext, 10));

		pullToRefreshView.addView(listView);
		// The footer is added after the refresh view so it is drawn over it at the bottom edge.
		this.addView(pullToRefreshView);
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						Page page = new Page();
						loadOrderdata(page, false, true);
					}
				});

		// init footer

		mFooterView = getFooterView();
		this.addView(mFooterView);
	}

	/*
	 * 获取底部View
	 */
	private View getFooterView() {

		// The footer is 50dp high; getOrderdata gives the list a 50dp bottom margin to match when
		// the footer is shown.
		View view = inflate(mContext, R.layout.personal_orderlist_footer, null);

		LayoutParams viewParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				UtilTools.dip2Px(mContext, 50));
		viewParams.addRule(ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(viewParams);

		mFooterChooseIMG = (CheckBox) view
				.findViewById(R.id.shopppingcar_footerChoose_img);
		mFooterTotalPrice = (TextView) view
				.findViewById(R.id.shoppingCar_totalPayPrice_tv);
		mFooterTotalPrice.setText(RMB + "0.00");
		mFooterToPayBTN = (TextView) view
				.findViewById(R.id.shoppingCar_totalPay_btn);

		mFooterChooseIMG.setOnClickListener(onClick);
		mFooterToPayBTN.setOnClickListener(onClick);

		return view;
	}

	/**
	 * Always ends the header animation with a timestamp, then toasts by count: negative means the
	 * request failed, zero means nothing new, and a positive count such as 3 shows "3条新数据".
	 */
	private void referenceComplete(int new_count) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String now = UtilTools.getCurrentTime(formatter);
		String updatePrefix = getResources().getString(
				R.string.pull_to_refresh_last_update);
		pullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if (new_count < 0) {
			Toast.makeText(this.getContext(), "刷新失败", Toast.LENGTH_SHORT)
					.show();
		} else if (new_count == 0) {
			Toast.makeText(this.getContext(), "无新数据", Toast.LENGTH_SHORT).show();
		} else if (new_count > 0) {
			Toast.makeText(this.getContext(), new_count + "条新数据",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 全选事件
	 */
	private void chooseAllItems(boolean isChoose) {
		// Starts from "0" so that deselecting all leaves a zero total; the sum is only built while
		// selecting.
		String price = "0";
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null
				&& cachedFirstItem.orderInfo.orders != null) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {
				cachedFirstItem.orderInfo.orders.get(i).isChoose = isChoose;
				if (isChoose) {
					price = (""
							+ String2Double.sum(price,
									cachedFirstItem.orderInfo.orders.get(i).order_amount));
				}
			}
		}
		// If selecting all would mix a type "2601" order with another order, the recursive call
		// with false clears every flag and shows a zero total. For example, three orders where one
		// is "2601" end up with none chosen.
		if (isChoose && validateMobileOrder()) {
			mApp.openToast(mContext, "手机充值订单不支持合并支付!");
			mFooterChooseIMG.setTag(false);
			mFooterChooseIMG.setChecked(false);
			chooseAllItems(false);
			return;
		}
		// 刷新价格显示
		mFooterTotalPrice.setText(RMB + UtilTools.formatCurrency(price));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 检查下拉刷新的结果
	 */
	private int checkReferesh(OrderListViewModle item) {
		// Counts how many orders in a refreshed page differ from the cached page; the result
		// decides whether showRefereshResult rebinds the list.
		int newOrderCount = 0;

		// With nothing cached, every returned order counts as new.
		if (null != item && cachedFirstItem == null) {
			newOrderCount = item.orderInfo.orders.size();
		}
		if (null != item && cachedFirstItem != null) {

			try {
				// cutNum walks the cached list only when an order id matches. For example, cached
				// [A,B] and new [C,A,B] gives C as new, then A and B match, so the result is 1.
				int cutNum = 0;
				for(int i = 0; i < item.orderInfo.orders.size(); i++){
					Order orgFirstOrder = cachedFirstItem.orderInfo.orders
							.get(cutNum);
					Order odr = item.orderInfo.orders.get(i);
					if (odr.order_id.equals(orgFirstOrder.order_id)) {
						// A matched order keeps its previous selection, so a refresh does not
						// clear what the user chose.
						odr.isChoose = orgFirstOrder.isChoose;
						// 0 means unchanged, and 1 means some product's is_comment differs. 2
						// means a product with is_comment "false" was reached, which stops the
						// scan without counting the order.
						int isNeedRef = 0;
						
						
						List<Order.Delevery> mDeleveryList = odr.delevery;
						List<Order.Delevery> mOldDeleveryList = orgFirstOrder.delevery;
						if (mDeleveryList != null && mDeleveryList.size() > 0) {
							for (int j = 0; j < mDeleveryList.size(); j++) {

								List<Order.Prd> mPrdList = mDeleveryList.get(j).prd;
								List<Order.Prd> mOldPrdList = mOldDeleveryList
										.get(j).prd;
								if (mPrdList != null && mPrdList.size() > 0) {
									for (int k = 0; k < mPrdList.size(); k++) {
										if (!mPrdList.get(k).is_comment
												.equals(mOldPrdList.get(k).is_comment)) {
											isNeedRef = 1;
										}
										if (mPrdList.get(k).is_comment
												.equals("false")) {
											isNeedRef = 2;
											break;
										}
									}
								}
								if (isNeedRef == 2) {
									break;
								}
							}
							if (isNeedRef == 1) {
								newOrderCount++;
							}
						}
						
						cutNum++;
					}
					else {
						// An id that does not match the next cached order counts as one new or
						// changed order.
						newOrderCount++;
					}
				}
				
			} catch (Exception e) {

			}
		}
		// When an exception ends the scan (for example, cutNum passing the end of the cached
		// list), the count reached so far is returned.
		return newOrderCount;
	}

	/*
	 * 展示下拉刷新的结果
	 */
	private void showRefereshResult(int referesh_result, OrderListViewModle item) {

		// Only a positive count replaces the list and the cache; otherwise the rows shown stay as
		// they are and the "no new data" toast appears.
		if (referesh_result > 0) {
			// 重新加载列表
			reset();
			binddata(item);
			cachedFirstItem = item;

			// The select-all box is synced from the flags that checkReferesh carried over.
			if (isAllChoose()) {
				mFooterChooseIMG.setTag(true);
				mFooterChooseIMG.setChecked(true);
			} else {
				mFooterChooseIMG.setTag(false);
				mFooterChooseIMG.setChecked(false);
			}
			referenceComplete(referesh_result);
		} else {
			referenceComplete(0);
		}

	}

	public void mySetOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);

	}

	public void getOrderdata(String co_order_status, String dlo_order_status,
			String ship_item_notify_email) {
		refreshed = false;
		// After the first non-empty load, later calls only clear refreshed and keep the current
		// list and filters.
		if (isFirst) {
			Log.d("orderlist", "First is true");
			mCo_order_status = co_order_status;
			mDlo_order_status = dlo_order_status;
			mShip_item_notify_email = ship_item_notify_email;
			// bindNoOrderInfo removes all children, so the list and footer are added back before
			// reloading.
			if (pullToRefreshView.getParent() == null) {
				this.removeAllViews();
				this.addView(pullToRefreshView);
				this.addView(mFooterView);
			}
			if (mCo_order_status.equals(CO_ORDER_STATUS[1])) {
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pullToRefreshView
						.getLayoutParams();
				// The margin equals the footer height, so the last row is not hidden behind the
				// footer.
				params.bottomMargin = UtilTools.dip2Px(mContext, 50);

			} else {
				mFooterView.setVisibility(View.GONE);
			}
			reset();
			loadOrderdata(mPage, true, false);
		}
	}

	public void setListener(orderListener listener) {
		this.listener = listener;

	}

	/**
	 * Puts an empty adapter on the list so old rows vanish at once, then drops the field so that
	 * binddata builds a new adapter around the next page's orders.
	 */
	public void reset() {
		mPage = new Page();
		mPage.total = 0;
		adapter = new orderlistAdapter(getContext(), new ArrayList<Order>(),
				R.layout.shoppingcar_order_list_item);
		adapter.setOnNextPageListener(this, mPage);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);
		adapter = null;
	}

	public void loadOrderdata(final Page page, final boolean needLoading,
			final boolean isReferesh) {
		// Marks that a load has started, which getCurrentNumbers reads.
		refreshed = true;
		// Request parameters come from the application's static config, device and user objects;
		// the paging values come from the Page passed in.
		String serverUrl = PostLifeApplication.config.SERVER_ULE;
		AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		UserInfo domainUser = PostLifeApplication.domainUser;
		ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;
		String messageId = "orderlist" + PostLifeApplication.MSGID;
		String marketId = PostLifeApplication.config.marketId;
		String deviceInfojson = PostLifeApplication.dev.deviceInfo.deviceinfojson();
		String userID = PostLifeApplication.domainUser.userID;
		int pageIndex = page.PageIndex;
		int pageSize = page.PageSize;
		String co_order_status = mCo_order_status;
		String dlo_order_status = mDlo_order_status;
		String ship_item_notify_email = mShip_item_notify_email;
		String channel = "ysh";
		AsyncShoppingListOrdersService service = new AsyncShoppingListOrdersService(serverUrl, domainAppinfo, domainUser, deviceInfo, messageId, marketId, deviceInfojson, userID, pageIndex, pageSize, co_order_status, dlo_order_status, ship_item_notify_email,
				channel);

		service.setListOrdersServiceLinstener(new AsyncShoppingListOrdersService.ListOrdersServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderListViewModle item) {
				// "0000" parses to 0. An empty order list takes the same branch as an error
				// code.
				if (item.returnCode == Integer.valueOf("0000")
						&& item.orderInfo != null
						&& item.orderInfo.orders != null
						&& item.orderInfo.orders.size() > 0) { // 成功
					// A non-empty result means the list is no longer empty, so getOrderdata stops
					// reloading.
					isFirst = false;
					if (isReferesh) {
						int refereshResult = checkReferesh(item);
						showRefereshResult(refereshResult, item);
					} else {
						// Only page 1 sets the cache; later pages go into the adapter without
						// replacing cachedFirstItem.
						if (page.PageIndex == 1) {
							cachedFirstItem = item;
						}
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String now = UtilTools.getCurrentTime(formatter);
						String updatePrefix = getResources().getString(
								R.string.pull_to_refresh_last_update);
						pullToRefreshView.setLastUpdated(updatePrefix + now);
						binddata(item);

					}

				} else {
					if (isReferesh) {
						// An error code keeps the rows shown; only an empty list empties the view.
						if (item.returnCode == Integer.valueOf("0000")) {
							bindNoOrderInfo();
						}
						referenceComplete(0);
					} else {
						// An empty or failed first load shows the empty layout; a failure on a
						// later page leaves the shown rows alone.
						if (isFirst) {
							bindNoOrderInfo();
						}
					}
					// Every non-success result is also passed to the hosting widget to handle.
					mContainer.handleResult(item);

				}
				// Both success branches end the loading indicator that Start opened when
				// needLoading is true.
				if (needLoading) {
					mApp.endLoading();
				}

			}

			@Override
			public void Start(httptaskresult result) {
				if (needLoading) {
					mApp.startLoading(getContext());
				}

			}

			@Override
			public void Failure(httptaskresult result) {
				if (needLoading) {
					mApp.endLoading();
				}
				if (isReferesh) {
					referenceComplete(-1);
				} else if (page.PageIndex > 1 && adapter != null) {
					page.PageIndex--;
					adapter.loading = false;
				}

			}
		});
		try {
			service.getData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void binddata(OrderListViewModle item) {
		// order_count must be numeric; Page uses this total to work out how many pages exist.
		mPage.total = Integer.valueOf(item.orderInfo.order_count);
		if (adapter == null) {
			adapter = new orderlistAdapter(getContext(), item.orderInfo.orders,
					R.layout.shoppingcar_order_list_item);
			adapter.setOnNextPageListener(this, mPage);
			listView.setAdapter(adapter);
		} else {
			// Later pages are queued in the existing adapter and moved into it by installData.
			adapter.setData(item.orderInfo.orders);
		}
	}

	/**
	 * Replaces every child with the empty layout and resets paging. Setting isFirst lets the next
	 * getOrderdata call rebuild the list.
	 */
	private void bindNoOrderInfo() {

		isFirst = true;
		mPage = new Page();
		this.removeAllViews();

		inflate(getContext(), R.layout.empty_layout, this);
		Button noOrder_Button = (Button) findViewById(R.id.empty_goPrd_btn);
		TextView emptytv = (TextView) findViewById(R.id.empty_tv);
		emptytv.setText("暂无订单");

		noOrder_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.GoIndex();
				}
			}
		});
	}

	@Override
	public void NextPage(Page page) {
		mPage = page;
		// Loads more only while the current index is below PageCount(); e.g. index 1 of 3 posts a
		// step to 2, shows "2/3" and loads that page. The work is posted because getItem calls
		// this while the list is laying out rows.
		if (mPage.PageIndex < (int) mPage.PageCount()) {
			this.post(new Runnable() {
				@Override
				public void run() {
					mPage.increase();
					Toast.makeText(getContext(),
							mPage.PageIndex + "/" + mPage.PageCount(),
							Toast.LENGTH_SHORT).show();
					loadOrderdata(mPage, true, false);
				}
			});
		}

	}

	public class orderlistAdapter extends ArrayAdapter<Order> {
		private Page page;

		/**
		 * Set when a next-page request goes out, and cleared by setData or by the failure path, so
		 * each page is only requested once.
		 */
		private boolean loading = false;
		private onNextPagerListener nextpagelistener = null;
		/**
		 * Holds a page of orders waiting to be moved into the adapter.
		 */
		private List<Order> _data = null;
		private int resourceXML;

		public orderlistAdapter(Context context, List<Order> listItem,
				int resourceXML) {
			super(context, 0, listItem);
			this.resourceXML = resourceXML;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println(position);
			View rowView = convertView;

			Order o = this.getItem(position);
			if (rowView == null) {
				// The context must be an Activity for the inflater cast; rows are reused through
				// the orderlistItemcache stored in their tag.
				Activity activity = (Activity) this.getContext();
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(resourceXML, null);
				rowView.setTag(new orderlistItemcache(rowView));
			}
			orderlistItemcache cache = (orderlistItemcache) rowView.getTag();
			cache.setOrder(o);
			return rowView;
		}

		@Override
		public Order getItem(int position) {
			// Prefetch fires when the row prenum places before the end is fetched. For example,
			// with 20 rows and prenum 3, position 16 triggers it.
			if (position == this.getCount() - 1 - page.prenum) {
				fatchNextPage();
			}
			return super.getItem(position);
		}

		public void setOnNextPageListener(onNextPagerListener listener,
				Page page) {
			// Without both a listener and a page, the adapter never asks for more pages.
			if (listener == null || page == null)
				return;
			this.nextpagelistener = listener;
			this.page = page;
		}

		public void setData(List<Order> data) {
			this._data = data;
			this.installData();
			this.loading = false;
		}

		/**
		 * Drains the pending list into the adapter one order at a time. It returns false when
		 * nothing was waiting, which is the only case in which fatchNextPage requests a new page.
		 */
		private boolean installData() {
			boolean result = false;
			if (this._data == null || this._data.size() == 0)
				return result;
			while (this._data.size() > 0) {
				super.add(_data.remove(0));
			}
			result = true;
			return result;
		}

		private void fatchNextPage() {
			if (!this.installData() && !loading && nextpagelistener != null) {
				loading = true;
				nextpagelistener.NextPage(page);
			}
		}

		public class orderlistItemcache {
			private TextView orderid;
			public Order order;

			private CheckBox chooseImg;
			private TextView orderamount;
			private TextView createTime;

			public orderlistItemcache(View rowView) {

				orderid = (TextView) rowView
						.findViewById(R.id.shoppingcar_ordernumber_tv);

				orderamount = (TextView) rowView
						.findViewById(R.id.shoppingcar_itemprice_tv);
				num_TextView = (TextView) rowView
						.findViewById(R.id.shoppingcar_itemacount_tv);
				createTime = (TextView) rowView
						.findViewById(R.id.shoppingcar_time_tv);
				// The choose area is only shown in the CO_ORDER_STATUS[1] mode, the same mode that
				// shows the footer.
				sc_choose_layout = (LinearLayout) rowView
						.findViewById(R.id.sc_choose_layout);
				chooseImg = (CheckBox) rowView
						.findViewById(R.id.shopppingcar_chooseIcon_img);
				if (!mCo_order_status.equals(CO_ORDER_STATUS[1])) {
					sc_choose_layout.setVisibility(View.GONE);
				} else {
					sc_choose_layout.setVisibility(View.VISIBLE);
				}

				setHandler();
			}

			/*
			 * 设置监听
			 */
			private void setHandler() {
				sc_choose_layout.setOnClickListener(onClick);

			}

			private TextView num_TextView;
			private LinearLayout sc_choose_layout;
			private ArrayList<String> picList;

			private void setOrder(Order order) {

				// The tag holds the row's current order, so a reused row toggles the order it now
				// shows and not the one it was built for.
				sc_choose_layout.setTag(order);

				chooseImg.setChecked(order.isChoose);
				this.order = order;
				orderid.setText(order.esc_orderid);

				String rmbpre = orderamount.getContext().getString(
						R.string.RMB_character);
				orderamount.setText(rmbpre
						+ UtilTools.formatCurrency(order.order_amount));
				setTextView(order);
				setPrdInfo(order);
			}

			private void setTextView(Order order) {

				// Only the part of create_time before the first space is displayed.
				String[] times = order.create_time.split(" ");
				createTime.setText(times[0]);

				if (mCo_order_status.equals(CO_ORDER_STATUS[0])) {

					if (order.orderType.equals("2601")) {
					}

					List<Order.Delevery> mDeleveryList = order.delevery;
					if (mDeleveryList != null && mDeleveryList.size() > 0) {
						boolean flag = false;
						for (Order.Delevery d : mDeleveryList) {
							List<Order.Prd> mPrdList = d.prd;
							if (mPrdList != null && mPrdList.size() > 0) {
								for (Order.Prd p : mPrdList) {
									if (p.is_comment.equals(false)) {
										flag = true;
										break;
									}
								}
								if (flag == true) {
									break;
								}
							}
						}
					}

				}
			}

			/**
			 * Adds up product quantities over every delivery. For example, quantities "2", "" and
			 * "3" show "6件", because a blank quantity counts as one; a non-numeric value throws
			 * from parseInt.
			 */
			private void setPrdInfo(Order order) {
				int n = 0;
				List<Order.Delevery> deleveries = order.delevery;
				int delevery_size = deleveries.size();
				for (int i = 0; i < delevery_size; i++) {
					List<Order.Prd> prds = deleveries.get(i).prd;
					int prd_size = prds.size();
					for (int j = 0; j < prd_size; j++) {
						// 没有数量的商品按一件计算
						if (prds.get(j).product_num == null
								|| prds.get(j).product_num.equals("")) {
							n += 1;
						} else {
							n += Integer.parseInt(prds.get(j).product_num);
						}
					}

				}
				num_TextView.setText(String.valueOf(n) + "件");

			}

			private OnClickListener onClick = new OnClickListener() {
				@Override
				public void onClick(final View v) {

					if (v == sc_choose_layout) {
						// Single-order selection only works in the CO_ORDER_STATUS[1] mode.
						if (CO_ORDER_STATUS[1].equals(mCo_order_status)) {
							Order order = (Order) v.getTag();
							onClick2SingleChooseEvent(order, chooseImg);

						}

					}

				}
			};

		}


	}

	/*
	 * 单项选择事件
	 */
	private void onClick2SingleChooseEvent(Order order, CheckBox chooseImg) {
		// Flips the flag first so that validateMobileOrder checks the selection as it would be
		// after the tap.
		if (order.isChoose) {
			order.isChoose = false;
		} else {
			order.isChoose = true;
		}

		// 验证选择项
		if (order.isChoose && validateMobileOrder()) {
			// A conflict undoes the flip and unchecks the box directly, leaving the footer as it
			// was.
			mApp.openToast(mContext, "手机充值订单不支持合并支付!");
			order.isChoose = false;
			chooseImg.setChecked(false);
		} else {
			refreshData();
		}
	}

	/*
	 * 验证手机订单 1：手机充值订单只能选择一单 2：手机充值订单与其他订单不能同时选择
	 */
	private boolean validateMobileOrder() {

		// Returns true when the chosen orders include two "2601" orders, or a "2601" order
		// together with any other. For example, [2601, 2601] or [2601, other] is rejected, while
		// [2601] alone passes. It stops at the first breach found.
		if (cachedFirstItem != null && (cachedFirstItem.orderInfo != null)
				&& (cachedFirstItem.orderInfo.orders.size() > 0)) {

			// 手机充值订单是否已经被选择
			boolean isMobileOrderChecked = false;
			// 其他订单是否已经被选择
			boolean otherAnyOneChecked = false;

			List<Order> orders = cachedFirstItem.orderInfo.orders;
			int orderCount = orders.size();
			int count = 0;
			for (int i = 0; i < orderCount; i++) {
				Order order = orders.get(i);
				if (order.isChoose) {
					// 订单为手机充值订单
					if ("2601".equals(order.orderType)) {
						isMobileOrderChecked = true;
						++count;
					}// 其他订单不为手机充值订单
					else {
						otherAnyOneChecked = true;
					}
				}

				if (count > 1) {
					return true;
				} else if (isMobileOrderChecked && otherAnyOneChecked) {
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * 刷新数据
	 */
	private void refreshData() {

		String price = "0.0";
		int num = 0;
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null
				&& cachedFirstItem.orderInfo.orders.size() > 0) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {

				if (cachedFirstItem.orderInfo.orders.get(i).isChoose) {
					price = (""
							+ String2Double.sum(price,
									cachedFirstItem.orderInfo.orders.get(i).order_amount));
					num++;
				}

			}
		}
		mFooterTotalPrice.setText(RMB + UtilTools.formatCurrency(price));
		// Zero or one chosen order keeps the single-pay label, and two or more switch it to
		// combined payment.
		if (num == 1 || num == 0) {
			mFooterToPayBTN.setText("去付款");
		} else {
			mFooterToPayBTN.setText("合并付款");
		}

		if (isAllChoose()) {
			mFooterChooseIMG.setTag(true);
			mFooterChooseIMG.setChecked(true);

		} else {
			mFooterChooseIMG.setTag(false);
			mFooterChooseIMG.setChecked(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 判断是否是全选项
	 */
	private boolean isAllChoose() {
		// An empty or missing list counts as not all chosen, so the select-all box stays
		// unchecked.
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null
				&& cachedFirstItem.orderInfo.orders.size() > 0) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {
				if (!cachedFirstItem.orderInfo.orders.get(i).isChoose) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 while nothing has been shown and no load has started; otherwise it returns the
	 * order total from the last bound page.
	 */
	public int getCurrentNumbers() {
		int total = mPage.total;
		if (isFirst && !refreshed) {
			total = -1;
		}
		return total;
	}
}
