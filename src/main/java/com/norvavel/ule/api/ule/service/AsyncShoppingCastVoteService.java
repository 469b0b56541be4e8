/*
 * Sends one vote request to "/api/mobile/castVote.do" and reports the outcome to an optional
 * listener. The constructor stores the voter, wisher, item and wish ids. initPostParams turns
 * them, plus the inherited clmID, marketID and baseInfo, into a form body, and the base class
 * calls Start, Progress, Complete and Error on this object. Complete parses the response text into
 * a ResultViewModle for Success, and sends a parse failure through Error like any other failure.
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
 * 投票：投票人为心愿单上的商品投一票。
 */
public class AsyncShoppingCastVoteService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingCastVoteService";
	/**
	 * Callbacks for the caller. Each one is skipped while serviceLinstener is null, so the
	 * listener must be set before the request starts if the caller wants Start.
	 */
	public interface CastVoteServiceListener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected CastVoteServiceListener serviceLinstener;
	private String _voterId;
	private String _wisherId;
	private String _itemId;
	private String _wishId;

	public AsyncShoppingCastVoteService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info,
			String voterId, String wisherId, String itemId, String wishId) {
		super("/api/mobile/castVote.do", Server, app, user, device, clm_id, market_id, base_info);
		_voterId = voterId;
		_wisherId = wisherId;
		_itemId = itemId;
		_wishId = wishId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is reported only when retry() returns false, so an attempt that is retried gives
		// the listener no Failure.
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
		// Any exception here, such as a Response that is not a String or not valid JSON, takes the
		// Error path with its message copied into result.Message.
		try {
			item = new ResultViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		// With no listener set, the parsed result is dropped.
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Only voterId and the three inherited values go through encode. wisherId, itemId and
		// wishId are appended as given, so they must not contain '&' or '=', and a null is written
		// as "null".
		sb.append("voterId=").append(encode(_voterId)).append("&");
		sb.append("wisherId=").append(_wisherId).append("&");
		sb.append("itemId=").append(_itemId).append("&");
		sb.append("wishId=").append(_wishId).append("&");
		sb.append("clmID=").append(encode(this.clmID)).append("&");
		sb.append("marketID=").append(encode(this.marketID)).append("&");
		sb.append("baseInfo=").append(encode(this.baseInfo));
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setCastVoteServiceListener(CastVoteServiceListener l) {
		serviceLinstener = l;
	}
}
