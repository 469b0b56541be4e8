/*
 * Fetches one order's detail and passes it to a listener as a BigOrderDetailViewModle. The
 * constructor keeps the user id and the two order ids. initPostParams URL-encodes them with the
 * inherited clmID, marketID and baseInfo. Complete parses the response JSON; any failure there is
 * handed to Error, which reports Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BigOrderDetailViewModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the detail of one (big) order, by its id or its esc_orderid, with its deliveries and
 * products.
 */
public class AsyncShoppingBigOrderService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingBigOrderService";
	public interface BigOrderServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, BigOrderDetailViewModle item);
		public void Failure(httptaskresult result);
	}
	/**
	 * Null until setBigOrderServiceLinstener is called; each callback checks it before use.
	 */
	protected BigOrderServiceLinstener serviceLinstener;
	private String _userID;
	private String _orderId;
	private String _escOrderId;

	public AsyncShoppingBigOrderService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String orderId, String escOrderId) {
		super("/api/order/bigOrderDetail.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_orderId = orderId;
		_escOrderId = escOrderId;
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
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		BigOrderDetailViewModle item;
		try {
			// Any exception from the String cast or the JSON parsing is copied into result.Message
			// and sent to Error, so Success is not called.
			item = new BigOrderDetailViewModle(new JSONObject((String) result.Response));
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
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A true result from retry() silences this error for the listener.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Twelve entries make six pairs, read at i = 0, 2, ... 10. Both order ids are always sent,
		// so an id passed as null goes out as the text null.
		String[] kv = { "userID", _userID, "orderId", _orderId, "escOrderId", _escOrderId, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Only pairs after the first get an ampersand. For userID u1 and orderId 5, the
				// body starts userID=u1&orderId=5.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// Should encoding throw, the pairs written so far are still returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setBigOrderServiceLinstener(BigOrderServiceLinstener l) {
		serviceLinstener = l;
	}

}
