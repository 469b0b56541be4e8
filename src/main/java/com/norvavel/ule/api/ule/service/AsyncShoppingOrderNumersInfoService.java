/*
 * Fetches the count of orders in each status for a user from the orderNumbersInfo endpoint and
 * parses the reply into an OrderNumbersModle. The body carries the user id from the base-class
 * User and an order flag from the constructor. Parse errors in Complete go through Error, which
 * reports Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.OrderNumbersModle;

import org.json.JSONObject;

/**
 * 取登录用户各状态订单数（待付款、待签收）。
 */
public class AsyncShoppingOrderNumersInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingOrderNumersInfoService";
	public interface ListOrderNumbersInfoServiceLinstener {
		public void Success(httptaskresult result, OrderNumbersModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Optional listener; callbacks are skipped while it is null.
	 */
	protected ListOrderNumbersInfoServiceLinstener serviceLinstener;
	/**
	 * Passed to the body as given.
	 */
	private String _orderFlag;

	public AsyncShoppingOrderNumersInfoService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info,
			String orderFlag) {
		super("/api/order/orderNumbersInfo.do", Server, app, user, device, clm_id, market_id, base_info);
		_orderFlag = orderFlag;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A failing request is offered to retry() before the listener hears Failure.
		if (!retry() && null != serviceLinstener) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (null != serviceLinstener) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		OrderNumbersModle item = null;
		try {
			// A null or non-string Response or invalid JSON throws here and becomes an Error with
			// its message in result.Message.
			item = new OrderNumbersModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// When no User is set, usrId is still sent with an empty value, so the body keeps the same
		// keys; otherwise the user's id is appended as given.
		sb.append("usrId=").append(User == null ? "" : User.userID).append("&");
		sb.append("orderFlag=").append(_orderFlag).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Nothing goes in the query string.
		return "";
	}

	public void setonListOrderNumbersInfoServiceLinstener(ListOrderNumbersInfoServiceLinstener l) {
		serviceLinstener = l;
	}
}
