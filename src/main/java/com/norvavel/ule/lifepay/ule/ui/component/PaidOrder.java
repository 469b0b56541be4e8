/*
 * A RelativeLayout that shows a paged list of orders filtered by four status strings. Each page is
 * fetched through AsyncShoppingListOrdersService and its rows are appended to an
 * AllOrderListAdapter. getOrderdata stores the filters and loads page one, but only while isFirst
 * is true. Scrolling near the bottom calls getNextPage, and a pull-down refresh loads a separate
 * Page that checkReferesh compares with cachedFirstItem. A response with no orders swaps the list
 * for an empty view, and restoreListLayout re-inflates the list before rows are bound again.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.AllOrderListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PaidOrder extends RelativeLayout implements AbsListView.OnScrollListener {
	private BaseWgt mContainer;
	private PostLifeApplication mApp;
	private String mCo_order_status = WaitPaidOrder.CO_ORDER_STATUS[2];// 订单状态
	private String mDlo_order_status = WaitPaidOrder.DLO_ORDER_STATUS[0];// 配送状态
	private String mShip_item_notify_email = WaitPaidOrder.SHIP_ITEM_NOTIFY_EMAIL[0];// 到货通知
	private String mOrderStatus = WaitPaidOrder.ORDERSTATUS[2];// 综合状态
	/**
	 * True until a request returns orders; bindNoOrderInfo sets it back to true so a later
	 * getOrderdata call reloads from scratch.
	 */
	public boolean isFirst = true;
	/**
	 * Set when any load starts and cleared on success, failure or a throw from getData; onScroll
	 * returns early while it is set, so one page is never requested twice.
	 */
	private boolean isLoadingData = false;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	/**
	 * Paging state for the scrolled list only; refreshes use their own Page, so they never move
	 * this index.
	 */
	private Page mPage = new Page();
	private AllOrderListAdapter adapter;
	/**
	 * The first-page response that refreshes are compared against; it is set when page 1 loads in
	 * normal mode or when a refresh finds changes.
	 */
	private OrderListViewModle cachedFirstItem;
	private AllOrderListAdapter.AllOrderItemActionListener allOrderItemActionListener;//点击实现接口AllOrderItemActionListener
	private PaidOrderListener mPaidOrderListener;

	public PaidOrder(Context context, AttributeSet attrs, int defStyle,
			BaseWgt container) {
		super(context, attrs, defStyle);
		initView(context, container);
	}

	public PaidOrder(Context context, AttributeSet attrs, BaseWgt container) {
		super(context, attrs);
		initView(context, container);
	}

	public PaidOrder(Context context, BaseWgt container) {
		super(context);
		initView(context, container);
	}

	/**
	 * Every constructor runs this, and restoreListLayout runs it again after the empty layout
	 * replaced the children; re-inflating creates a new ListView and pull view, so their listeners
	 * must be attached again here.
	 */
	private void initView(Context context, BaseWgt container) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		mContainer = container;
		inflate(context, R.layout.paidorder_layout, this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.po_pulltorefresh);
		mListView = (ListView) findViewById(R.id.po_listview);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setOnScrollListener(this);
		//下拉刷新控件
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A fresh Page, so a refresh never advances or rewinds mPage; needLoading is false
				// because the pull header reports progress through referenceComplete instead.
				Page page = new Page();
				loadOrderdata(page, false, true);

			}
		});

	} 

	public void getOrderdata(String co_order_status, String dlo_order_status,
			String ship_item_notify_email, String orderStatus) {
		// Calls made after data has arrived are ignored, so new filters take effect only after an
		// empty result sets isFirst back to true.
		if (isFirst) {
			Log.d("orderlist", "First is true");
			mCo_order_status = co_order_status;
			mDlo_order_status = dlo_order_status;
			mShip_item_notify_email = ship_item_notify_email;
			mOrderStatus = orderStatus;
			// Resetting first makes the new page-1 rows replace the old rows instead of being
			// appended to them.
			reset();
			loadOrderdata(mPage, true, false);
		}
	}//end-getOrderdata

	/**
	 * Discards paging and rows; the new adapter gets the current item listener so rows keep their
	 * click handling.
	 */
	public void reset() {
		mPage = new Page();
		adapter = new AllOrderListAdapter(getContext());
		adapter.setAllOrderItemActionListener(allOrderItemActionListener);
		mListView.setDivider(null);
		mListView.setAdapter(adapter);
	}//end-reset

	private void binddata(OrderListViewModle item) {
		// The server's order_count becomes the page total that getNextPage uses; a non-numeric
		// value throws NumberFormatException.
		mPage.total = Integer.valueOf(item.orderInfo.order_count);
		// An earlier empty result may have removed the list, so it is restored before rows are
		// added.
		restoreListLayout();
		if (adapter == null) {
			adapter = new AllOrderListAdapter(getContext());
			adapter.setAllOrderItemActionListener(allOrderItemActionListener);
			mListView.setAdapter(adapter);
		}
		// addDatas appends, so page 2 rows follow page 1 rows.
		adapter.addDatas(item.orderInfo.orders);
	}//end-binddata

	private void restoreListLayout() {
		// Once bindNoOrderInfo has removed all children, the stored list is no longer found in the
		// hierarchy; re-inflating then puts the existing adapter on the new ListView so its rows
		// are kept.
		if (findViewById(R.id.po_listview) != mListView) {
			removeAllViews();
			initView(getContext(), mContainer);
			if (adapter != null) {
				mListView.setDivider(null);
				mListView.setAdapter(adapter);
			}
		}
	}

	private void bindNoOrderInfo() {
		isFirst = true;
		// Removing every child also drops the pull view, so pulling to refresh is unavailable
		// until restoreListLayout runs.
		removeAllViews();
		inflate(getContext(), R.layout.empty_layout, this);
		Button noOrder_Button = (Button) findViewById(R.id.empty_goPrd_btn);
		TextView tv = (TextView) findViewById(R.id.empty_tv);
		tv.setText("暂无订单!");
		noOrder_Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPaidOrderListener != null) {
					mPaidOrderListener.goIndex();
				}
			}
		});
	}//end-bindNoOrderInfo

	/**
	 * 显示刷新订单结果
	 */
	private void showRefereshResult(int referesh_result, OrderListViewModle item) {
		// A positive count rebuilds the list from the refreshed first page and makes that page the
		// new cache; with no cache, checkReferesh returns 0 and the current rows stay.
		if (referesh_result > 0) {
			reset();
			binddata(item);
			cachedFirstItem = item;
			referenceComplete(referesh_result);
		} else {
			referenceComplete(0);
		}
	}

	/**
	 * 刷新完成，显示刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void referenceComplete(int new_count) {
		// new_count selects the toast: -1 gives "刷新失败", 0 gives "无新数据", and 3 gives "3条新数据".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String now = UtilTools.getCurrentTime(sdf);
		String updatePrefix = getResources().getString(
				R.string.pull_to_refresh_last_update);
		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if (new_count < 0) {
			mApp.openToast(getContext(), "刷新失败");
		} else if (new_count == 0) {
			mApp.openToast(getContext(), "无新数据");
		} else if (new_count > 0) {
			mApp.openToast(getContext(), new_count + "条新数据");
		}
	}

	/**
	 * 通过读取本地缓存的第一页数据，来检查刷新的数据
	 * 
	 * @param item
	 * @return 需要刷新的订单数，0表示无新数据
	 */
	private int checkReferesh(OrderListViewModle item) {
		// This walks the refreshed page against the cached first page and returns 0 if either is
		// null. An order id that does not match the cached one at cutNum counts as new. For
		// example, cached [A,B] and refreshed [X,A,B] gives X as new, then A and B are compared
		// with their cached copies. Any exception ends the walk and counts as one more change.
		int checkResult = 0;
		//刷新了几条新数据
		int newOrderCount = 0;//(临时)
		if (item == null || cachedFirstItem == null)
			return checkResult;
		int cutNum = 0;//查看第几条订单(全局)
		Order odr;//临时变量
		List<Order.Delevery> mDeleveryList;//delevery(临时)
		List<Order.Prd> mPrdList;
		List<Order.Prd> mOldPrdList;
		Order.Delevery mDelevery;
		Order.Prd mPrd; 
		Order orgFirstOrder;
		List<Order.Delevery> mOldDeleveryList;
		try {
			//服务器中同一时刻也有订单插入
			for (int i = 0; i < item.orderInfo.orders.size(); i++) {
				//缓存的第一页中待比较的订单
				orgFirstOrder = cachedFirstItem.orderInfo.orders.get(cutNum);
				odr = item.orderInfo.orders.get(i);//相应的第i条订单
				if (!odr.order_id.equals(orgFirstOrder.order_id)) {
					//服务器端存在新订单(并且第i条数据是新插入订单)
					newOrderCount += 1;
				} else {
					mDeleveryList = odr.delevery;//第i条订单的小订单
					mOldDeleveryList = orgFirstOrder.delevery;
					if (mDeleveryList != null && mDeleveryList.size() > 0) {
						// An order counts only if some product's is_comment differs from its
						// cached value and no product in the order reads "false": reaching a
						// "false" product sets 2 and stops both loops, which overrides an earlier
						// 1.
						int isNeedRef = 0;// 是否需要刷新 0 无 1 刷新 2 不刷新
						for (int j = 0; j < mDeleveryList.size(); j++) {
							mDelevery = mDeleveryList.get(j);
							mPrdList = mDelevery.prd;
							// Deliveries and products are matched to the cached ones by index; a
							// shorter cached list throws IndexOutOfBoundsException, which the
							// catch below counts as one change.
							mOldPrdList = mOldDeleveryList.get(j).prd;
							if (mPrdList != null && mPrdList.size() > 0) {
								for (int k = 0; k < mPrdList.size(); k++) {
									mPrd = mPrdList.get(k);
									if (!mPrd.is_comment.equals(mOldPrdList
											.get(k).is_comment)) {
										// 需要刷新
										isNeedRef = 1;
									}
									if (mPrd.is_comment.equals("false")) {
										// 不刷新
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
					cutNum ++;
				}
			}
		} catch (Exception e) {
			newOrderCount += 1;
		}

		return newOrderCount;
	}//end-checkReferesh

	/**
	 * load order data
	 * 
	 * @param page
	 * @param needLoading
	 * @param isReferesh
	 *            true 表示刷新模式
	 */
	public void loadOrderdata(final Page page, final boolean needLoading,
			final boolean isReferesh) {
		isLoadingData = true;
		// The filters are read from the fields at call time, and the page index and size come from
		// the page that was passed in.
		AsyncShoppingListOrdersService service = new AsyncShoppingListOrdersService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "paidorderlist"
						+ PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID, page.PageIndex,
				page.PageSize, mCo_order_status, mDlo_order_status,
				mShip_item_notify_email, "", mOrderStatus);
		service.setListOrdersServiceLinstener(new AsyncShoppingListOrdersService.ListOrdersServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderListViewModle item) {
				// "0000" parses to 0, so a response counts as a success only with return code 0
				// and a non-empty order list.
				if (item.returnCode == Integer.valueOf("0000").intValue()
						&& item.orderInfo != null && item.orderInfo.orders !=null && item.orderInfo.orders.size() > 0) {
					isFirst = false;
					if (isReferesh) {// 刷新模式
						int refereshResult = checkReferesh(item);
						showRefereshResult(refereshResult, item);
					} else {// 普通模式
						// Only page 1 of a normal load is cached; later pages are appended to the
						// list but are never used for comparison.
						if (page.PageIndex == 1) {
							cachedFirstItem = item;
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm", Locale.CHINA);
						String now = UtilTools.getCurrentTime(sdf);
						String updatePrefix = getResources().getString(
								R.string.pull_to_refresh_last_update);
						// setLastUpdated only changes the header's label; unlike
						// referenceComplete, it does not end a refresh.
						mPullToRefreshView.setLastUpdated(updatePrefix + now);
						binddata(item);
					}
				} else {
					// A refresh with no orders shows the empty layout, and one with an error code
					// keeps the rows. In normal mode this happens only before anything has loaded,
					// so an empty later page leaves the rows in place.
					if (isReferesh){
						if (item.returnCode == Integer.valueOf("0000").intValue())
							bindNoOrderInfo();
						referenceComplete(0);
					}
					else if (isFirst)
						bindNoOrderInfo();
					// Every error or empty response is also passed to the container.
					mContainer.handleResult(item);
				}
				// Closes the loading indicator on every Success path, matching the startLoading
				// call in Start.
				if (needLoading)
					mApp.endLoading();
				isLoadingData = false;
			}

			@Override
			public void Start(httptaskresult result) {
				if (needLoading)
					mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				if (needLoading)
					mApp.endLoading();
				if (isReferesh)
					referenceComplete(-1);
				else
					page.decrease();
				isLoadingData = false;
			}
		});
		// getData can throw before any callback runs, so the loading and refresh cleanup from
		// Failure is repeated here.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
			if (needLoading)
				mApp.endLoading();
			if (isReferesh)
				referenceComplete(-1);
			isLoadingData = false;
		}
	}//end-loadOrderdata

	/**
	 * 将监听事件赋值给对象变量allOrderItemActionListener，并同步给已有的adapter
	 * 
	 * @param l
	 */
	public void setAllOrderItemActionListener(
			AllOrderListAdapter.AllOrderItemActionListener l) {
		// Kept in a field so adapters created later by reset or binddata get the same listener.
		allOrderItemActionListener = l;
		if (adapter != null)
			adapter.setAllOrderItemActionListener(allOrderItemActionListener);
	}

	public void setPaidOrderListener(PaidOrderListener listener) {
		mPaidOrderListener = listener;
	}

	/**
	 * Called from the button on the empty view.
	 */
	public interface PaidOrderListener {
		void goIndex();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isLoadingData)
			return;
		// Only a list that overflows the screen pages forward; with 20 rows, 8 visible and the
		// first at 10, 2 rows remain, which is below 3, so the next page loads.
		if (totalItemCount > visibleItemCount) {
			if (totalItemCount - visibleItemCount - firstVisibleItem < 3) {
				// 开始加载下一页
				getNextPage();
			}
		}

	}
	private void getNextPage() {
		// Stops once PageIndex reaches the page count cast to int; at index 3 of 3, nothing is
		// loaded.
		if (mPage.PageIndex < (int) mPage.PageCount()) {//如果还有下一页
			mPage.increase();//用于去下一页标记
			mApp.openToast(getContext(),
					mPage.PageIndex + "/" + mPage.PageCount());
			loadOrderdata(mPage, true, false);
		}
	}
	
	// 实现记住ListView当前位置
	private int position = 0;
	private int scrollTop = 0;
	@Override
	protected void onAttachedToWindow() {//onRestore()
		super.onAttachedToWindow();
		// Zero for both means the list was at the top, so there is nothing to restore.
		if (position > 0 || scrollTop > 0) {
			mListView.setSelectionFromTop(position, scrollTop);
		}
	}

	@Override
	protected void onDetachedFromWindow() {//onPause()
		super.onDetachedFromWindow();
		scrollTop = ViewUtils.getListViewScrollY(mListView);
		position = mListView.getFirstVisiblePosition();
	}
}
