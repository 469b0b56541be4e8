/*
 * Requests one page of a user's orders, filtered by several status values, from the list-orders
 * endpoint and passes the parsed OrderListViewModle to a listener. The two constructors differ
 * only in whether clientName is supplied; the first leaves it empty. The base service calls Start,
 * Complete and Error. Complete parses the body and falls into Error on any exception. Error either
 * schedules a resend through the base handler or reports Failure, depending on the retry budget.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.OrderListViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingListOrdersService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingListOrdersService";

	public interface ListOrdersServiceLinstener {
		public void Success(httptaskresult result, OrderListViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * These ints select the page and reach the body as decimal text. For example, 0 and 10 give
	 * startIndex=0&pageSize=10.
	 */
	private int _startIndex;
	private int _pageSize;
	private String _coOrderStatus;
	private String _dloOrderStatus;
	private String _userId;
	/**
	 * Because the default is empty, the shorter constructor still sends clientName= with no value.
	 */
	private String clientName = "";

	public AsyncShoppingListOrdersService(final String Server, final AppInfo app, final UserInfo user,
			final DeviceInfo device, final String clm_id, final String market_id, final String base_info,
			final String user_id, final int start_index, final int page_size, final String co_order_status,
			final String dlo_order_status, final String ship_item_notify_email, final String orderStatus) {
		super(ConstData.API_URL_listOrders, Server, app, user, device, clm_id, market_id, base_info);
		this._userId = user_id;
		this._startIndex = start_index;
		this._pageSize = page_size;
		this._coOrderStatus = co_order_status;
		this._dloOrderStatus = dlo_order_status;
		this.shipitemNotifyEmail = ship_item_notify_email;
		// The orderStatus field's empty-string initializer runs before this body, so the argument
		// replaces it.
		this.orderStatus = orderStatus;
	}

	public AsyncShoppingListOrdersService(final String Server, final AppInfo app, final UserInfo user,
			final DeviceInfo device, final String clm_id, final String market_id, final String base_info,
			final String user_id, final int start_index, final int page_size, final String co_order_status,
			final String dlo_order_status, final String ship_item_notify_email, final String clientName, final String orderStatus) {
		super(ConstData.API_URL_listOrders, Server, app, user, device, clm_id, market_id, base_info);
		this._userId = user_id;
		this._startIndex = start_index;
		this._pageSize = page_size;
		this._coOrderStatus = co_order_status;
		this._dloOrderStatus = dlo_order_status;
		this.shipitemNotifyEmail = ship_item_notify_email;
		this.clientName = clientName;
		this.orderStatus = orderStatus;
	}

	protected ListOrdersServiceLinstener serviceLinstener = null;
	private String orderStatus = "";
	/** 邮箱，通知发货邮件（去掉，没有使用） */
	@Deprecated
	public String shipitemNotifyEmail = "";

	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// Retry path: with _retryAble true and _count at 1, one error schedules a resend after
		// _delay milliseconds and the next error goes to Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling inside the one-shot task lets the per-retry Timer's thread end.
					timer.cancel();
					try {
						final Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
						final Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, _delay);
		} else {

			if (serviceLinstener != null) {
				serviceLinstener.Failure(result);

			}
		}
	}

	@Override
	public void Start(final httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(final httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(final httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		OrderListViewModle item = null;

		// A Response that is not a String, or is not valid JSON, throws here. It is logged and
		// sent through Error with result.Message unchanged, so it counts against the same retry
		// budget.
		try {
			final String content = (String) result.Response;
			final JSONObject js = new JSONObject(content);

			item = new OrderListViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);

		}
	}

	@Override
	protected String initPostParams() {
		final StringBuilder sb = new StringBuilder();

		// Parameter order is userID, startIndex, pageSize, coOrderStatus, dloOrderStatus,
		// orderStatus, clmID, marketID, baseInfo, clientName. With user u1, page 0/10 and empty
		// statuses, the body begins
		// userID=u1&startIndex=0&pageSize=10&coOrderStatus=&dloOrderStatus=&. A null value appears
		// as the text null.
		sb.append("userID=").append(_userId).append("&").append("startIndex=").append(_startIndex).append("&")
				.append("pageSize=").append(_pageSize).append("&").append("coOrderStatus=").append(_coOrderStatus)
				.append("&").append("dloOrderStatus=").append(_dloOrderStatus).append("&")
				.append("orderStatus=").append(orderStatus).append("&")
				.append("clmID=").append(clmID).append("&").append("marketID=").append(marketID).append("&")
				.append("baseInfo=").append(baseInfo).append("&").append("clientName=").append(clientName);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Must be called before the request runs, since each callback reads this field at the moment
	 * it fires.
	 */
	public void setListOrdersServiceLinstener(final ListOrdersServiceLinstener l) {
		this.serviceLinstener = l;
	}
}
