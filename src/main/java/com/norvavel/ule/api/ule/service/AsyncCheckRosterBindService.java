/*
 * Posts the user id with the shared clmID, marketID and baseInfo values and parses the JSON reply
 * into a RosterBindModle for the listener. The base class calls Start, Complete and Error.
 * Complete sends parse failures to Error, and Error reports Failure only after retry() returns
 * false. A missing listener makes every callback a no-op.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.RosterBindModle;

import org.json.JSONObject;

/**
 * Asks whether the user has bound a mobile number and hands the parsed binding to the listener.
 */
public class AsyncCheckRosterBindService extends BaseAsyncService {

	private static final String TAG = "AsyncCheckRosterBindService";
	public interface CheckRosterBindServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, RosterBindModle item);
		public void Failure(httptaskresult result);
	}
	/**
	 * Null until setCheckRosterBindServiceLinstener, at the end of the class, is called.
	 */
	protected CheckRosterBindServiceLinstener serviceLinstener;
	private String _userID;

	public AsyncCheckRosterBindService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID) {
		super("/api/user/checkRosterBind.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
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
		// Left without a value; the compiler allows its use after the try only because the catch
		// always returns.
		RosterBindModle item;
		try {
			item = new RosterBindModle(new JSONObject((String) result.Response));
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
		// retry() is called before the listener is checked, so it runs even when no listener is
		// set.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// For userID 42 and shared values c, m, b the body is
		// userID=42&clmID=c&marketID=m&baseInfo=b, with values unencoded.
		sb.append("userID=").append(_userID).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setCheckRosterBindServiceLinstener(CheckRosterBindServiceLinstener l) {
		serviceLinstener = l;
	}

}
