/*
 * Posts a channel with the shared clmID, marketID and baseInfo values and parses the JSON reply
 * into a MidAutumnEventListResultViewModle. The base class calls Start, Progress, Complete and
 * Error. Progress only logs, Complete sends parse failures to Error, and Error reports Failure
 * only once retry() returns false. With no listener, every callback is dropped.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.MidAutumnEventListResultViewModle;

import org.json.JSONObject;

/**
 * 取一个渠道（channel）的秒杀活动及其商品。
 */
public class AsyncMidAutumnEventService extends BaseAsyncService {

	private static final String TAG = "AsyncMidAutumnEventService";
	public interface MidAutumnEventServiceLinstener {
		public void Success(httptaskresult result, MidAutumnEventListResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected MidAutumnEventServiceLinstener serviceLinstener;
	private String channel;

	public AsyncMidAutumnEventService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String channel) {
		// This path has neither the /api prefix nor the .do ending that most services here use.
		super("/secKill/findActivityByChannel", Server, app, user, device, clm_id, market_id, base_info);
		this.channel = channel;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() is asked before the listener check, so it runs even when there is no listener.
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
		MidAutumnEventListResultViewModle item;
		try {
			// The cast, the JSON parse and the model constructor can each throw; all of them end
			// in Error with the exception message.
			item = new MidAutumnEventListResultViewModle(new JSONObject((String) result.Response));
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
		// For channel app and shared values c, m, b the body is
		// channel=app&clmID=c&marketID=m&baseInfo=b, with values unencoded.
		sb.append("channel=").append(channel).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setMidAutumnEventServiceLinstener(MidAutumnEventServiceLinstener l) {
		serviceLinstener = l;
	}
}
