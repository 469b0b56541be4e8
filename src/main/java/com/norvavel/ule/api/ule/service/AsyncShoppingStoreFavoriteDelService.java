/*
 * Posts user, session and store ids to the remove-favorite endpoint, mirroring the add request,
 * and passes the parsed ResultViewModle to an optional listener. The base class calls Start and
 * Progress, then Complete or Error. Complete forwards any parse failure to Error. Error calls
 * Failure only when retry() returns false, so the caller gets at most Success or Failure from each
 * completion path.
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
 * 取消收藏店铺。
 */
public class AsyncShoppingStoreFavoriteDelService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingStoreFavoriteDelService";

	/**
	 * Start is called before the request runs, Success after the body parses, and Failure once
	 * retry() declines.
	 */
	public interface StoreFavoriteDelServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * Stays null until setStoreFavoriteDelServiceLinstener is called. Every callback guards
	 * against null.
	 */
	protected StoreFavoriteDelServiceLinstener serviceLinstener;
	private String _usrId;
	private String _sessionId;
	private String _storeId;

	public AsyncShoppingStoreFavoriteDelService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String usrId, String sessionId, String storeId) {
		super("/api/mobile/storeFavoriteDel.do", Server, app, user, device, clm_id, market_id, base_info);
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
			// Any cast, JSON or model constructor error is turned into an Error call with its
			// message in result.Message.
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
		// Same field order and format as the add request: unencoded values joined by &, with null
		// sent as "null". For example, usrId "u1" gives "usrId=u1&…", and baseInfo closes the
		// string without a trailing &.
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

	public void setStoreFavoriteDelServiceLinstener(StoreFavoriteDelServiceLinstener l) {
		serviceLinstener = l;
	}
}
