/*
 * Posts user, session and store ids to the add-favorite endpoint and reports the parsed
 * ResultViewModle to an optional listener. The base class runs the request and calls Start and
 * Progress, then Complete or Error. Complete turns an unparsable body into an Error call. Error
 * reports Failure only after retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONObject;

/**
 * 收藏店铺。
 */
public class AsyncShoppingStoreFavoriteAddService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingStoreFavoriteAddService";
	/**
	 * This is the listener type passed to setStoreFavoriteAddService. Start comes before the
	 * request, Success brings the parsed answer, and Failure comes when no retry is made.
	 */
	public interface StoreFavoriteAddService {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Null until setStoreFavoriteAddService is called, and each callback checks it first.
	 */
	protected StoreFavoriteAddService serviceLinstener;
	private String _usrId;
	private String _sessionId;
	private String _storeId;

	public AsyncShoppingStoreFavoriteAddService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info,
			String usrId, String sessionId, String storeId) {
		super("/api/mobile/storeFavoriteAdd.do", Server, app, user, device, clm_id, market_id, base_info);
		_usrId = usrId;
		_sessionId = sessionId;
		_storeId = storeId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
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
		ResultViewModle item = null;
		try {
			// A cast, JSON or model error lands in the catch and is reported through Error, with
			// its message kept in result.Message.
			item = new ResultViewModle(new JSONObject((String) result.Response));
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
		// Values are appended unencoded in this order, with & between pairs and none after
		// baseInfo. For example, store 5 and session "s" give "usrId=…&sessionId=s&storeId=5&…". A
		// null value is sent as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("usrId=").append(_usrId).append("&");
		sb.append("sessionId=").append(_sessionId).append("&");
		sb.append("storeId=").append(_storeId).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setStoreFavoriteAddService(StoreFavoriteAddService l) {
		serviceLinstener = l;
	}
}
