/*
 * Posts only the shared clmID, marketID and baseInfo values and passes the reply text, trimmed, to
 * the listener without parsing it. The base class calls Start, Progress, Complete and Error.
 * Complete never calls Error here, so Failure is reached only when Error is called from outside
 * and retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;

/**
 * 取服务器当前时间（毫秒数的文本）。
 */
public class AsyncMinAutumnGetCurrentTimeService extends BaseAsyncService {

	private static final String TAG = "AsyncMinAutumnGetCurrentTimeService";
	public interface onGetCurrentTimeServiceLinstener {
		public void Success(httptaskresult result, String item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected onGetCurrentTimeServiceLinstener serviceLinstener;

	public AsyncMinAutumnGetCurrentTimeService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info) {
		super("/secKill/getCurrentTime", Server, app, user, device, clm_id, market_id, base_info);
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
		// No JSON parsing happens here. Surrounding whitespace is removed, so a body of a space,
		// 1234 and a newline reaches Success as 1234, still as a String.
		String item = ((String) result.Response).trim();
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		// Three pairs only; with c, m, b the body is clmID=c&marketID=m&baseInfo=b.
		StringBuilder sb = new StringBuilder();
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Until this runs the field is null, and each callback drops its result.
	 */
	public void setOnGetCurrentTimeServiceLinstener(onGetCurrentTimeServiceLinstener l) {
		serviceLinstener = l;
	}
}
