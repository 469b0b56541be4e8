/*
 * Sends a set of order ids to the plOrderCombine endpoint and parses the reply into an
 * OrderCombine. The body is built from a flat key/value array, with every value URL-encoded as
 * UTF-8, and it includes the user id from the base-class User. Complete turns parse errors into
 * Error, and Error reports Failure only once retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.OrderCombine;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Combines the orders (esc order ids joined by ",") into one to pay.
 */
public class AsyncShoppingOrderCombineService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingOrderCombineService";
	public interface ListOrdersCombineServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, OrderCombine item);
		public void Failure(httptaskresult result);
	}
	/**
	 * Optional listener; callbacks are skipped while it is null.
	 */
	protected ListOrdersCombineServiceLinstener serviceLinstener;
	private String _escOrderIds;

	public AsyncShoppingOrderCombineService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String escOrderIds) {
		super("/api/order/plOrderCombine.do", Server, app, user, device, clm_id, market_id, base_info);
		_escOrderIds = escOrderIds;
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
		OrderCombine item;
		try {
			// The cast, the parse or the OrderCombine constructor may throw, and any such
			// exception becomes an Error with its message, so Success is never called without an
			// item.
			item = new OrderCombine(new JSONObject((String) result.Response));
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
		// Failure waits until retry() returns false.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Keys sit at even indexes and each value at the index after its key, so the array length
		// must stay even or kv[i + 1] runs past the end.
		String[] kv = { "userID", User.userID, "escOrderIds", _escOrderIds, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// No & comes before the first pair. Values go through String.valueOf, so a null
				// becomes the text "null", and URLEncoder turns "11,12" into escOrderIds=11%2C12.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// URLEncoder.encode with a charset name declares a checked exception. If it ever
			// throws, the error is logged and the body built so far is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// The query string is empty because every value is in the body.
		return "";
	}

	public void setOnListOrdersCombineServiceLinstener(ListOrdersCombineServiceLinstener l) {
		serviceLinstener = l;
	}

}
