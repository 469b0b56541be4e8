/*
 * Lists the user's life-payment orders of type "5002" and pages in more orders as the list is
 * scrolled. onCreate sets the layout, then initView issues the first request through getOrders,
 * and setLinstener attaches the item-click and scroll listeners. Each successful response is
 * sorted in descending order of orderCreateTime and handed to bindData, which creates the adapter
 * once and afterwards only replaces its data. onScroll records the last visible index,
 * onScrollStateChanged compares it with totalSize to decide when loadMoreOrders asks for the next
 * page of 20, and tapping a row opens LifeOrderDetailActivity with that order.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.life.service.AsyncGetLifeOrderService;
import com.norvavel.ule.common.life.domain.LifeOrder;
import com.norvavel.ule.common.life.domain.LifeOrdersViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.BaseActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.LifeOrderListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LifeOrderListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListView orderList;
	private View emptyLayout;
	private LifeOrderListAdapter orderListAdapter;
	private PostLifeApplication app;
	/**
	 * List bound to the adapter; null until the first non-empty response, then extended in place
	 * by loadMoreOrders.
	 */
	private List<LifeOrder> orders;
	private final String orderType = "5002";
	/**
	 * Index of the last visible row, updated by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Total order count reported by the server; reset to 20 whenever item.total does not parse as
	 * an integer.
	 */
	private int totalSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulife_order_list_layout);
		app = (PostLifeApplication) getApplicationContext();
		this.requestTitleBar().setTitle("缴费记录");
		initView();
		setLinstener();
	}

	private void setLinstener() {
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Taps before the first page arrives are ignored; position indexes the same list
				// the adapter shows.
				if (orders != null) {
					goOrderDetail(orders.get(position));
				}
			}
		});
		orderList.setOnScrollListener(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		orderList = (ListView) findViewById(R.id.order_list);
		emptyLayout = (LinearLayout) findViewById(R.id.order_list_empty_layout);
		// orders is null on a fresh instance, so the first page is always requested here.
		if (orders == null) {
			getOrders();
		}
	}

	private void goToPay(LifeOrder order) {

	}

	/**
	 * 订单详情
	 *
	 * @param order
	 */
	private void goOrderDetail(LifeOrder order) {
		Intent intent = new Intent(LifeOrderListActivity.this,
				LifeOrderDetailActivity.class);
		// LifeOrderDetailActivity reads the order back as a serializable extra under this same
		// key.
		intent.putExtra("order_detail_info", order);
		startActivity(intent);
	}

	/**
	 * 获取生活缴费订单
	 */
	private void getOrders() {
		// The first request passes empty strings for the start index and page size, whereas
		// loadMoreOrders fills in a start index and "20".
		AsyncGetLifeOrderService service = new AsyncGetLifeOrderService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "OrderList"
						+ PostLifeApplication.msgid,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID, "", "", "", "", "", "",
				"", orderType);

		service.setHttps(true);

		service.setGetLifeOrderServiceLinstener(new AsyncGetLifeOrderService.GetLifeOrderServiceLinstener() {

			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public void Success(httptaskresult arg0, LifeOrdersViewModle item) {

				app.endLoading();
				if (item != null) {
					if (item.returnCode.equals("0000")) {
						if (item.lifeInfo != null) {
							if (item.lifeInfo.size() != 0) {
								// Only a non-empty list shows the list view; a null item, a null
								// or empty lifeInfo, or any return code other than "0000" and
								// "0023" shows the empty layout.
								hasDataLayout();
								try {
									totalSize = Integer.valueOf(item.total);
								} catch (Exception e) {
									totalSize = 20;
								}

								sortData(item.lifeInfo);

							} else {
								noDataLayout();
							}
						} else {
							noDataLayout();
						}

					} else if ("0023".equals(item.returnCode)) {
						// Return code "0023" closes this screen.
						handlerFailTokenEvent();
					} else {
						noDataLayout();
					}
				} else {
					noDataLayout();
				}

			}

			@Override
			public void Start(httptaskresult arg0) {
				app.startLoading(LifeOrderListActivity.this);

			}

			@Override
			public void Failure(httptaskresult arg0) {
				app.endLoading();

			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void noDataLayout() {
		emptyLayout.setVisibility(View.VISIBLE);
		orderList.setVisibility(View.GONE);
	}

	private void hasDataLayout() {
		emptyLayout.setVisibility(View.GONE);
		orderList.setVisibility(View.VISIBLE);
	}

	/**
	 * @param orders
	 */
	private void bindData(List<LifeOrder> orders) {
		// Keeps a reference to the caller's list rather than a copy, so later additions go into
		// the same object the adapter was given.
		this.orders = orders;
		UleLog.error("orders", orders.size() + "***" + orderListAdapter);

		if (orderListAdapter != null) {
			orderListAdapter.setData(orders);
		} else {
			orderListAdapter = new LifeOrderListAdapter(this, orders);
			orderListAdapter.setOnStateClick(new LifeOrderListAdapter.OnStateClick() {

				@Override
				public void onClick(View v, LifeOrder bean) {
					goToPay(bean);
				}
			});
			// The adapter is set once; later pages reach it through setData, which keeps the scroll position.
			orderList.setAdapter(orderListAdapter);
		}

	}

	/**
	 * @param orderList
	 */
	private void sortData(List<LifeOrder> orderList) {
		// Compares orderCreateTime strings in reverse, so with times "b" and "a", "b" comes first.
		// Equal strings compare as 0, and the stable Collections.sort keeps their relative order.
		Collections.sort(orderList, new Comparator<LifeOrder>() {
			@Override
			public int compare(LifeOrder object1, LifeOrder object2) {

				if (object2.orderCreateTime.compareTo(object1.orderCreateTime) > 0) {
					return 1;
				} else {
					if (object2.orderCreateTime
							.equals(object1.orderCreateTime)) {
						return 0;
					} else {
						return -1;
					}
				}
			}
		});
		// Sorts in place before binding the same list object.
		bindData(orderList);
	}

	private void handlerFailTokenEvent() {
		finish();
	}

	@Override
	protected void jumpInner(Action act) {

	}

	@Override
	protected void notifyNetworkChange(boolean isConnected) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// itemLastIndex is the adapter's last position; with 20 rows it is 19.
		int itemLastIndex = orderListAdapter.getCount() - 1;
		// 已全部加载时不再请求
		if (totalSize == (visibleLastIndex + 1)
				&& totalSize == orderListAdapter.getCount()) {
			// For example, totalSize 35 with 35 rows and last visible index 34 satisfies both
			// checks, so no request is sent.
			return;
		}
		// 停止滚动且已到最后一项时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemLastIndex) {
			// Start is one-based: with 20 rows shown, itemLastIndex is 19 and start is 21, which
			// loadMoreOrders compares against orders.size() + 1.
			int start = itemLastIndex + 1 + 1;
			loadMoreOrders(start);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, rows 10 through 19 visible give 10 + 10 - 1 = 19.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * @param startIndex
	 */
	private void loadMoreOrders(final int startIndex) {
		// Same request as getOrders, but with the start index and a page size of "20".
		AsyncGetLifeOrderService service = new AsyncGetLifeOrderService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "OrderList"
						+ PostLifeApplication.msgid,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID, "", "", "", "", "",
				String.valueOf(startIndex), "20", orderType);

		service.setHttps(true);

		service.setGetLifeOrderServiceLinstener(new AsyncGetLifeOrderService.GetLifeOrderServiceLinstener() {

			@Override
			public void Success(httptaskresult arg0, LifeOrdersViewModle item) {
				app.endLoading();
				// Unlike getOrders, a null item, a null lifeInfo or an unexpected return code
				// leaves the current list as it is; only "0023" closes the screen.
				if (item != null) {
					if (item.returnCode.equals("0000")) {
						if (item.lifeInfo != null) {

							try {
								// totalSize is refreshed from every page, so the end-of-list check
								// in onScrollStateChanged follows the server's latest count.
								totalSize = Integer.valueOf(item.total);
							} catch (Exception e) {
								totalSize = 20;
							}

							// A page is appended only when startIndex - 1 equals the current size,
							// for example 20 rows with start 21; otherwise the page is dropped,
							// and the existing list is still re-sorted and rebound.
							synchronized (this) {
								// 判定出的起始标记与orders的大小是否对齐，没对齐扔掉本次请求。
								if (orders != null
										&& orders.size() == startIndex - 1) {
									orders.addAll(item.lifeInfo);
								}
								sortData(orders);
							}

							orderListAdapter.setData(orders);
						}

					} else if ("0023".equals(item.returnCode)) {
						handlerFailTokenEvent();

					}
				}

			}

			@Override
			public void Start(httptaskresult arg0) {
				app.startLoading(LifeOrderListActivity.this);

			}

			@Override
			public void Failure(httptaskresult arg0) {
				app.endLoading();

			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
