/*
 * Shows the unpaid-order list with a pull-to-refresh header and a footer for selecting orders and
 * paying for them. getOrderdata starts the first load, and loadOrderdata fetches one page through
 * AsyncShoppingListOrdersService; the callbacks either bind rows, switch to an empty view, or
 * compare a refreshed first page against the cached one. Selection state lives in the isChoose
 * flags of the orders in cachedFirstItem, and the footer total, button label and select-all box
 * are recomputed from those flags. The adapter calls NextPage as the list scrolls, sharing mPage
 * with this view.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.WaitPaidOrderAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WaitPaidOrder extends RelativeLayout implements onNextPagerListener, WaitPaidOrderAdapter.WaitPaidOrderCheck {
	/**
	 * Callbacks to the host screen; each is invoked only when a listener has been set with
	 * setListener.
	 */
	public static interface orderListener {
		/**
		 * 查看订单
		 * 
		 * @param order
		 */
		public void gotoOrderDetail(Order order);

		/**
		 * 跳转到订单结算页面
		 * 
		 * @param orders
		 */
		public void gotoPay(List<Order> orders);

		/**
		 * 跳转到首页
		 */
		public void GoIndex();
	}

	/**
	 * Query filter values passed to the order service; index 0 of each array is the default used
	 * before getOrderdata supplies values.
	 */
	public static final String[] CO_ORDER_STATUS = new String[] { "", "3", "4", "7" };
	/**
	 * 订单状态
	 */
	public static final String[] DLO_ORDER_STATUS = new String[] { "", "3", "7,8,9", "4,5,6,7,8,9,10,41",
			"4,5,6,10,41", "5" };
	@Deprecated
	public static final String[] SHIP_ITEM_NOTIFY_EMAIL = new String[] { "0", "7", "9", "" };
	public static final String[] ORDERSTATUS = new String[] { "3", "5", "0", "2" };
	private ListView listView;
	private WaitPaidOrderAdapter adapter;
	private PullToRefreshView pullToRefreshView;

	private LinearLayout mFooterView;
	private CheckBox mFooterChooseIMG;
	private TextView mFooterTotalPrice;
	private TextView mFooterToPayBTN;

	/**
	 * Paging state shared with the adapter through setOnNextPageListener, so replacing it here or
	 * in NextPage changes what later loads request.
	 */
	private Page mPage = new Page();

	private String RMB = "";

	private String mCo_order_status = CO_ORDER_STATUS[0];
	private String mDlo_order_status = DLO_ORDER_STATUS[0];
	private String mShip_item_notify_email = SHIP_ITEM_NOTIFY_EMAIL[0];
	private String mOrderStatus = ORDERSTATUS[0];
	private PostLifeApplication mApp;
	public boolean isFirst = true;
	private orderListener listener;
	/**
	 * Response for page 1, kept so that selection, totals and refresh comparisons all work on the
	 * same Order objects the adapter shows.
	 */
	private OrderListViewModle cachedFirstItem;
	// 是否刷新
	private boolean refreshed = false;
	/**
	 * Receives every response that produced no rows or carried an error code.
	 */
	private BaseWgt mContainer;

	public WaitPaidOrder(Context context, BaseWgt container) {
		super(context);
		mContainer = container;
		mApp = (PostLifeApplication) context.getApplicationContext();
		RMB = context.getString(R.string.RMB_character);
		initView(context);

	}

	public void mySetOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	public void setListener(orderListener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates the list layout into this view; it is run again by getOrderdata after
	 * bindNoOrderInfo has replaced the layout with the empty view.
	 */
	private void initView(final Context context) {

		inflate(context, R.layout.waitpaidorder_layout, this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.wpo_pulltorefresh);
		listView = (ListView) findViewById(R.id.wpo_listview);
		listView.setVerticalFadingEdgeEnabled(false);

		mFooterView = (LinearLayout) findViewById(R.id.wpo_bottom);
		mFooterChooseIMG = (CheckBox) findViewById(R.id.wpo_footerChoose_img);
		mFooterTotalPrice = (TextView) findViewById(R.id.wpo_totalPayPrice_tv);
		mFooterTotalPrice.setText(RMB + "0.00");
		mFooterToPayBTN = (TextView) findViewById(R.id.wpo_totalPay_btn);

		mFooterChooseIMG.setOnClickListener(onClick);
		mFooterToPayBTN.setOnClickListener(onClick);

		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull always requests page 1 without the loading spinner and in refresh mode,
				// so the result is compared rather than appended.
				Page page = new Page();
				loadOrderdata(page, false, true);
			}
		});
	}

	/**
	 * Acts only while isFirst is true, meaning nothing has loaded yet or the last load found no
	 * orders; later calls leave the current list as it is.
	 */
	public void getOrderdata(String co_order_status, String dlo_order_status, String ship_item_notify_email,
			String orderStatus) {
		refreshed = false;

		if (isFirst) {

			mCo_order_status = co_order_status;
			mDlo_order_status = dlo_order_status;
			mShip_item_notify_email = ship_item_notify_email;
			mOrderStatus = orderStatus;

			// After bindNoOrderInfo the list view is gone, so the layout is rebuilt and the item
			// click listener from the old list is moved onto the new one.
			if (findViewById(R.id.wpo_listview) == null) {
				AdapterView.OnItemClickListener itemClick = listView.getOnItemClickListener();
				removeAllViews();
				initView(getContext());
				listView.setOnItemClickListener(itemClick);
			}
			mFooterView.setVisibility(View.VISIBLE);
			// reset installs a fresh Page before loading, so the request is for page 1 and its
			// response becomes cachedFirstItem.
			reset();
			loadOrderdata(mPage, true, false);
		}
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mFooterChooseIMG) {// 全选
				// The tag holds the box's current selected state; a null tag counts as unselected.
				Boolean isChoose = (Boolean) v.getTag();
				if (isChoose != null && isChoose == true) {
					// 取消
					mFooterChooseIMG.setTag(false);
					mFooterChooseIMG.setChecked(false);
					chooseAllItems(false);
				} else {
					// 选择
					if (validateMobileOrder(true)) {
						// 选择了手机充值的单子，不能全选
						mApp.openToast(getContext(), "手机充值订单不支持合并支付!");
						mFooterChooseIMG.setTag(false);
						mFooterChooseIMG.setChecked(false);
						return;
					}
					mFooterChooseIMG.setTag(true);
					mFooterChooseIMG.setChecked(true);
					chooseAllItems(true);
				}
			} else if (v == mFooterToPayBTN) {// 合并付款
				// Hands over the whole cached list; which orders were picked is carried by each
				// order's isChoose flag.
				if (listener != null && cachedFirstItem!=null&&cachedFirstItem.orderInfo != null) {
					listener.gotoPay(cachedFirstItem.orderInfo.orders);
				}
			}
		}
	};

	@Override
	public void WaitPaidOrderCheckClick(Order order, CheckBox chooseImg) {
		if (order.isChoose) {
			order.isChoose = false;
		} else {
			order.isChoose = true;
		}

		// 选择了一个之后检查
		if (order.isChoose && validateMobileOrder(false)) {
			mApp.openToast(getContext(), "不支持合并支付!");
			order.isChoose = false;
			chooseImg.setChecked(false);
			return;
		}

		refreshData();
	}

	/**
	 * Sums order_amount of every chosen order as strings through String2Double.sum; for example,
	 * chosen amounts 12.50 and 7.50 give 20.0, shown as RMB plus the formatted currency, and the
	 * two chosen orders switch the button to the merged-payment label.
	 */
	private void refreshData() {
		String price = "0.0";
		int num = 0;
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null && cachedFirstItem.orderInfo.orders.size() > 0) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {
				if (cachedFirstItem.orderInfo.orders.get(i).isChoose) {
					price = "" + String2Double.sum(price, cachedFirstItem.orderInfo.orders.get(i).order_amount);
					num++;
				}
			}
		}
		mFooterTotalPrice.setText(RMB + UtilTools.formatCurrency(price));
		if (num == 1 || num == 0) {
			mFooterToPayBTN.setText("去付款");
		} else {
			mFooterToPayBTN.setText("合并付款");
		}
		// 判断是否全部选择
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

	/**
	 * Ends the header animation with a new timestamp; a negative count reports failure, zero
	 * reports no new data, and a positive count is shown as that many new items.
	 */
	private void referenceComplete(int new_count) {
		String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
		pullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if (new_count < 0) {
			mApp.openToast(getContext(), "刷新失败");
		} else if (new_count == 0) {
			mApp.openToast(getContext(), "无新数据");
		} else if (new_count > 0) {
			mApp.openToast(getContext(), new_count + "条新数据");
		}
	}

	/**
	 * 选择全部
	 * 
	 * @param isChoose
	 */
	private void chooseAllItems(boolean isChoose) {
		// The total stays 0 when deselecting, since amounts are only added for chosen orders.
		String price = "0";
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null && cachedFirstItem.orderInfo.orders != null) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {
				cachedFirstItem.orderInfo.orders.get(i).isChoose = isChoose;
				if (isChoose) {
					price = "" + String2Double.sum(price, cachedFirstItem.orderInfo.orders.get(i).order_amount);
				}
			}
		}
		mFooterTotalPrice.setText(RMB + UtilTools.formatCurrency(price));

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检查是否发生了变化
	 * 
	 * @param item
	 * @return
	 */
	private int checkReferesh(OrderListViewModle item) {
		int referesh_result = 0;
		if (item != null && cachedFirstItem != null) {
			try {
				Order odr;
				Order orgFirstOrder;
				int cutNum = 0;
				for (int i = 0; i < item.orderInfo.orders.size(); i++) {

					orgFirstOrder = cachedFirstItem.orderInfo.orders.get(cutNum);

					odr = item.orderInfo.orders.get(i);
					if (odr.order_id.equals(orgFirstOrder.order_id)) {
						odr.isChoose = orgFirstOrder.isChoose;

						List<Order.Delevery> mDeleveryList = odr.delevery;
						List<Order.Delevery> mOldDeleveryList = orgFirstOrder.delevery;
						// Within a matched order, a product whose is_comment value differs marks
						// the order as changed, but any product still at "false" ends the check
						// for that order without counting it, even after a difference was found.
						if (mDeleveryList != null && mDeleveryList.size() > 0) {
							int isNeedRef = 0;
							for (int j = 0; j < mDeleveryList.size(); j++) {

								List<Order.Prd> mPrdList = mDeleveryList.get(j).prd;
								// The old delivery and product lists are indexed in step with the
								// new ones; if they are shorter, the thrown exception ends the
								// scan and the count reached so far is returned.
								List<Order.Prd> mOldPrdList = mOldDeleveryList.get(j).prd;
								if (mPrdList != null && mPrdList.size() > 0) {
									for (int k = 0; k < mPrdList.size(); k++) {
										if (!mPrdList.get(k).is_comment.equals(mOldPrdList.get(k).is_comment)) {
											// 评价状态发生变化
											isNeedRef = 1;
										}

										if (mPrdList.get(k).is_comment.equals("false")) {
											// 有未评价的商品,且为旧数据，不需要刷新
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
								++referesh_result;
							}

						}
						++cutNum;
					} else {
						++referesh_result;
					}

				}
				// Cached first-page orders left unmatched (paid or removed) count as changes when nothing
				// else changed. The cached list also holds later pages appended by the adapter.
				int cachedFirstPage = Math.min(cachedFirstItem.orderInfo.orders.size(), mPage.PageSize);
				if (referesh_result == 0 && cutNum < cachedFirstPage) {
					// For example, with three cached orders, a page size of at least 3 and only
					// the first matched, the result is 2.
					referesh_result = cachedFirstPage - cutNum;
				}
			} catch (Exception e) {
			}
		}
		return referesh_result;
	}

	/**
	 * 显示刷新结果
	 * 
	 * @param referesh_result
	 * @param item
	 */
	private void showRefereshResult(int referesh_result, OrderListViewModle item) {
		if (referesh_result > 0) {
			reset();
			binddata(item);

			cachedFirstItem = item;

			// 判断是否全部选择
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

	/**
	 * Puts an empty adapter on the list and then clears the field, so the next binddata builds a
	 * new adapter around the response's own order list instead of calling setData.
	 */
	public void reset() {
		mPage = new Page();
		mPage.total = 0;
		adapter = new WaitPaidOrderAdapter(getContext(), R.layout.waitpaidorder_item, new ArrayList<Order>());
		adapter.setCo_order_status(mCo_order_status);
		adapter.setWaitPaidOrderCheck(this);
		adapter.setOnNextPageListener(this, mPage);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);
		adapter = null;
	}

	/**
	 * needLoading shows the blocking spinner for the request; isReferesh routes a non-empty result
	 * through the refresh comparison instead of binding it directly.
	 */
	public void loadOrderdata(final Page page, final boolean needLoading, final boolean isReferesh) {
		refreshed = true;
		AsyncShoppingListOrdersService service = new AsyncShoppingListOrdersService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "orderlist"
						+ PostLifeApplication.MSGID, PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo
						.deviceinfojson(), PostLifeApplication.domainUser.userID, page.PageIndex, page.PageSize,
				mCo_order_status, mDlo_order_status, mShip_item_notify_email,
				"", mOrderStatus);
		service.setListOrdersServiceLinstener(new AsyncShoppingListOrdersService.ListOrdersServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderListViewModle item) {
				// "0000" parses to 0, so any other return code goes to the error branch.
				if (item.returnCode == Integer.valueOf("0000").intValue()) {
					if (item.orderInfo != null && item.orderInfo.orders != null && item.orderInfo.orders.size() > 0) {
						isFirst = false;

						if (isReferesh) {
							// 刷新
							int referesh_result = checkReferesh(item);
							showRefereshResult(referesh_result, item);
						} else {
							// 不刷新
							if (page.PageIndex == 1) {
								// 当前为第一页缓存该数据
								cachedFirstItem = item;
							}
							String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
							String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
							pullToRefreshView.setLastUpdated(updatePrefix + now);
							binddata(item);

						}

					} else{ 
						// An empty refresh switches to the empty view, while an empty page on a
						// later load is ignored unless nothing has been shown yet.
						if (isReferesh) {
							bindNoOrderInfo();
							referenceComplete(0);
						} else { 
							if (isFirst) {
								bindNoOrderInfo();
							}
						}
						mContainer.handleResult(item);
					}
				} else {
					// An error code keeps the rows shown.
					if (isReferesh) {
						referenceComplete(0);
					} else {
						if (isFirst) {
							bindNoOrderInfo();
						}
					}
					mContainer.handleResult(item);

				}
				// Runs after every Success outcome so a spinner started in Start is always closed.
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

				// A failed non-refresh load keeps the list's current content; a failed next page
				// steps back and clears the adapter's loading flag so it can be requested again.
				if (isReferesh) {
					referenceComplete(-1);
				} else if (page.PageIndex > 1 && adapter != null) {
					page.decrease();
					adapter.setData(null);
				}
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the page total from order_count, which Integer.valueOf parses and rejects with
	 * NumberFormatException if it is not numeric, then clears the select-all box because newly
	 * bound rows start unselected.
	 */
	private void binddata(OrderListViewModle item) {
		mPage.total = Integer.valueOf(item.orderInfo.order_count);
		if (adapter == null) {
			adapter = new WaitPaidOrderAdapter(getContext(), R.layout.waitpaidorder_item, item.orderInfo.orders);
			adapter.setOnNextPageListener(this, mPage);
			adapter.setCo_order_status(mCo_order_status);
			adapter.setWaitPaidOrderCheck(this);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(item.orderInfo.orders);
		}
		mFooterChooseIMG.setTag(false);
		mFooterChooseIMG.setChecked(false);
	}

	/**
	 * Replaces the whole view content with the empty layout and resets isFirst and mPage, so the
	 * next getOrderdata rebuilds the list and loads page 1 again.
	 */
	private void bindNoOrderInfo() {
		isFirst = true;
		mPage = new Page();
		removeAllViews();
		inflate(getContext(), R.layout.empty_layout, this);
		Button noOrder_Button = (Button) findViewById(R.id.empty_goPrd_btn);
		TextView tv = (TextView) findViewById(R.id.empty_tv);
		tv.setText("暂无订单");
		noOrder_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.GoIndex();
				}
			}
		});
	}

	/**
	 * 验证是否选择了包含手机订单的订单
	 * 
	 * @return 选择了多个手机订单或手机订单与其他订单混选时为true
	 */
	private boolean validateMobileOrder(boolean isCheckAll) {
		boolean result = false;
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null && cachedFirstItem.orderInfo.orders.size() > 0) {
			List<Order> orders = cachedFirstItem.orderInfo.orders;
			int N = orders.size();
			int count = 0;
			boolean isMobileOrderChecked = false;
			boolean otherAnyOneChecked = false;
			for (int i = 0; i < N; i++) {
				Order order = orders.get(i);
				if (order.isChoose || isCheckAll) {
					if ("2601".equals(order.orderType)) {
						// 手机订单类型
						isMobileOrderChecked = true;
						++count;
					} else if ("2201".equals(order.orderType)) {
						isMobileOrderChecked = true;
						++count;
					} else {
						otherAnyOneChecked = true;
					}
				}

				if (count > 1) {
					// 说明选择了多个手机订单
					result = true;
					break;
				} else if (isMobileOrderChecked && otherAnyOneChecked) {
					// 选择了其他订单跟手机订单
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否全部选择
	 * 
	 * @return
	 */
	private boolean isAllChoose() {
		boolean isAllChoose = false;
		if (cachedFirstItem != null && cachedFirstItem.orderInfo != null && cachedFirstItem.orderInfo.orders.size() > 0) {
			for (int i = 0; i < cachedFirstItem.orderInfo.orders.size(); i++) {
				if (cachedFirstItem.orderInfo.orders.get(i).isChoose) {
					isAllChoose = true;
				} else {
					isAllChoose = false;
					break;
				}
			}
		}
		return isAllChoose;
	}

	/**
	 * 获取当前的订单数量，-1表示尚未加载
	 * 
	 * @return
	 */
	public int getCurrentNumbers() {
		int total = mPage.total;
		if (isFirst && !refreshed) {
			total = -1;
		}
		return total;
	}

	@Override
	public void NextPage(Page page) {
		mPage = page;
		if (mPage.PageIndex < (int) mPage.PageCount()) {
			// 已是最后一页则不再加载
			post(new Runnable() {
				@Override
				public void run() {
					mPage.increase();
					Toast.makeText(getContext(), mPage.PageIndex + "/" + mPage.PageCount(), Toast.LENGTH_SHORT).show();
					loadOrderdata(mPage, true, false);
				}
			});
		}
	}

}
