/*
 * Fetches a user's picture information from a fixed getUserPic path and passes the parsed UserUrl
 * to a listener. The base service calls Start, Complete and Error. Complete parses the body and
 * routes any exception into Error. Error resends through the base handler while retries remain and
 * otherwise reports Failure.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.UserUrl;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingLogin4getUserIconService extends BaseAsyncService{
	private static final String TAG = "AsyncShoppingLogin4getUserIconService";
	private String userId;
	public AsyncShoppingLogin4getUserIconService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String userid) {
		// The endpoint path is a literal in this class, unlike the ConstData constants used by the
		// other services here.
		super("/api/user/getUserPic.do", Server, app, user, device, clm_id, market_id, base_info);
		this.userId = userid;
	}
	public interface LoginBy4getUserIconServiceLinstener {
		public void Success(httptaskresult result, UserUrl item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}
	protected LoginBy4getUserIconServiceLinstener serviceLinstener = null;

	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// Each retry uses up one unit of _count and posts MSG_RESEND after _delay milliseconds. At
		// zero, or with _retryAble false, the listener's Failure is called.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling inside the one-shot task ends the Timer that this retry created.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, _delay);
		} else {

			if (serviceLinstener != null) {
				serviceLinstener.Failure(result);

			}
		}
	}

	@Override
	public void Start(final httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(final httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		UserUrl item = null;

		// A parse exception is logged, and its message is stored in result.Message before Error,
		// so it uses the retry budget too.
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			
			item = new UserUrl(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);

		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();

		// The key here is spelled userId, while the other services send userID. The server
		// receives exactly this text.
		sb.append("userId=").append(userId).append("&")
				.append("clmID=").append(clmID).append("&")
				.append("marketID=").append(marketID).append("&")
				.append("baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Set this before the request runs, or the callbacks are dropped.
	 */
	public void setLoginBy4getUserIconServiceLinstener(
			LoginBy4getUserIconServiceLinstener l) {
		this.serviceLinstener = l;
	}
}
