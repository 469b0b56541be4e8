/*
 * Requests a range of a user's favourites from "/api/mobile/favoriteQuery.do" and passes the
 * parsed FavoriteQueryModle to an optional listener. The constructor stores the user id, the
 * session id and the start and end positions. initPostParams builds a form body from them and the
 * inherited clmID, marketID and baseInfo, and the base class calls Start, Progress, Complete and
 * Error. A parse failure is routed through Error, which reports Failure only once retry() returns
 * false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.FavoriteQueryModle;

import org.json.JSONObject;

/**
 * 分页取收藏的商品，start 至 end。
 */
public class AsyncShoppingFavoriteQueryService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingFavoriteQueryService";
	public interface FavoriteQueryServiceLinstener {
		public void Success(httptaskresult result, FavoriteQueryModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected FavoriteQueryServiceLinstener serviceLinstener;
	private String _usrId;
	private String _sessionId;
	/**
	 * Range bounds are kept as ints, so they are written as plain decimal digits.
	 */
	private int _start;
	private int _end;

	public AsyncShoppingFavoriteQueryService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String usrId, String sessionId, int start, int end) {
		super("/api/mobile/favoriteQuery.do", Server, app, user, device, clm_id, market_id, base_info);
		_usrId = usrId;
		_sessionId = sessionId;
		_start = start;
		_end = end;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A retry in progress keeps Failure from the listener.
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
		FavoriteQueryModle item = null;
		try {
			// Parse errors, including a non-String Response, go to Error with the exception text
			// in result.Message.
			item = new FavoriteQueryModle(new JSONObject((String) result.Response));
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
		// The string values go through encode, while the int bounds are appended directly. For
		// example, start 0 and end 19 give "start=0&end=19&".
		sb.append("usrId=").append(encode(_usrId)).append("&");
		sb.append("sessionId=").append(encode(_sessionId)).append("&");
		sb.append("start=").append(_start).append("&");
		sb.append("end=").append(_end).append("&");
		sb.append("clmID=").append(encode(this.clmID)).append("&");
		sb.append("marketID=").append(encode(this.marketID)).append("&");
		sb.append("baseInfo=").append(encode(this.baseInfo));
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Replaces any earlier listener.
	 */
	public void setFavoriteQueryServiceLinstener(FavoriteQueryServiceLinstener l) {
		serviceLinstener = l;
	}
}
