/*
 * Asks the order-confirm endpoint, whose path comes from ConstData, for checkout details of the
 * given items and parses the reply into an OrderConfirmInfo. The base class builds the body from
 * initPostParams and calls Start, Complete and Error. A parse failure in Complete is handed to
 * Error, which reports Failure to the listener only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;

import org.json.JSONObject;

/**
 * 结算确认：items 为逗号分隔的 "itemId:listId:数量:价格"。
 */
public class AsyncShoppingOrderConfirmInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingOrderConfirmInfoService";
	public interface OrderConfirmInfoServiceLinstener {
		public void Success(httptaskresult result, OrderConfirmInfo item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Optional listener; every callback is skipped while it is null.
	 */
	protected OrderConfirmInfoServiceLinstener serviceLinstener;
	private String _items;

	public AsyncShoppingOrderConfirmInfoService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String items) {
		super(ConstData.API_URL_orderConfirmInfo, Server, app, user, device, clm_id, market_id, base_info);
		_items = items;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is reported only after retry() returns false.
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
		OrderConfirmInfo item = null;
		try {
			// Any exception from the cast, the JSON parse or the OrderConfirmInfo constructor
			// becomes an Error with its message, so the listener gets Failure instead of Success.
			item = new OrderConfirmInfo(new JSONObject((String) result.Response));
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
		// The items string is appended as given, so its colons and commas reach the body
		// unchanged, e.g. items=11:22:1:9.90&clmID=... .
		sb.append("items=").append(_items).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// All parameters go in the POST body.
		return "";
	}

	public void setOnOrderConfirmInfoServiceLinstener(OrderConfirmInfoServiceLinstener l) {
		serviceLinstener = l;
	}
}
