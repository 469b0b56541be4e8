/*
 * Posts the user id and session id with the shared clmID, marketID and baseInfo values and parses
 * the JSON reply into a CartInfoViewModle for the listener. The base class calls Start, Complete
 * and Error. Complete sends parse failures to Error, and Error reports Failure only after retry()
 * returns false. While no listener is set, every callback is a no-op.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.CartInfoViewModle;

import org.json.JSONObject;

/**
 * Asks for the cart of the user and hands the parsed cart to the listener.
 */
public class AsyncPLViewCartService extends BaseAsyncService {

	private static final String TAG = "AsyncPLViewCartService";
	public interface PLViewCartServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, CartInfoViewModle item);
		public void Failure(httptaskresult result);
	}
	protected PLViewCartServiceLinstener serviceLinstener;
	private String _userID;
	private String _sessionID;

	public AsyncPLViewCartService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String sessionID) {
		super("/api/cart/viewCart.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_sessionID = sessionID;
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
		// Declared without a value; it is always assigned before Success because the catch
		// returns.
		CartInfoViewModle item;
		try {
			item = new CartInfoViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception message replaces result.Message so Failure shows why the cart could
			// not be read.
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
		// retry() runs before the listener check, so it is consulted even when no listener is set.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// For userID 42 and sessionID s1 the body begins userID=42&sessionID=s1&clmID=, with
		// values unencoded.
		sb.append("userID=").append(_userID).append("&");
		sb.append("sessionID=").append(_sessionID).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setPLViewCartServiceLinstener(PLViewCartServiceLinstener l) {
		serviceLinstener = l;
	}

}
