/*
 * Sends a pay password for a user to /api/payment/storePayPwd.do, together with the user id and
 * session id. The base service runs the request and calls back into Start, Complete and Error.
 * Complete parses the JSON reply into a ResultViewModle and passes it to the listener's Success.
 * Error schedules a delayed resend through the task handler while retries remain, otherwise it
 * reports Failure. The listener is optional, and without it every callback is skipped.
 */
package com.norvavel.ule.api.life.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUleStorePayPwdService extends BaseAsyncService {
	private String _userID;
	private String _payPwd;
	private String _sessionId;

	private static final String TAG = "AsyncShoppingStorePayPwdService";
	public AsyncUleStorePayPwdService(String Server, AppInfo app,UserInfo user,DeviceInfo device,String clm_id, String market_id, String base_info,
			String userID, String payPwd_hax, String sessionId) {   
		super("/api/payment/storePayPwd.do", Server, app, user, device, clm_id, market_id, base_info); 
		_userID = userID;
		// Kept exactly as passed in and sent as the payPwd field; nothing in this class transforms
		// it.
		_payPwd = payPwd_hax;
		_sessionId = sessionId;
	}

	public void setStorePayPwdServiceLinstener(StorePayPwdServiceLinstener linstener) {
		serviceLinstener = linstener;
	}

	protected StorePayPwdServiceLinstener serviceLinstener = null;

	@Override
	public void Start(httptaskresult result) {
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {

	}
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A resend is scheduled only while _retryAble holds and _count is positive; each failed
		// attempt lowers _count by one, so a starting value of 1 allows one resend before Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling from inside the task stops the timer after this single run, so
					// its background thread can finish.
					timer.cancel();
					try {

						Handler _mainHandler = getHttpTaskHandler();

						// re-send the request through the task handler
						Message message = _mainHandler.obtainMessage(MSG_RESEND);
						_mainHandler.sendMessage(message);


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay);
		}
		else
		{
			if (serviceLinstener != null) {
				serviceLinstener.Failure(result);
			}
		}
	}
	@Override
	public void Complete(httptaskresult result) {
		ResultViewModle item;
		try {
			String content = (String)result.Response;
			JSONObject jso = new JSONObject(content);
			item = new ResultViewModle(jso);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// Parse failures reuse the network error path, so a malformed reply can trigger a
			// resend instead of an immediate Failure.
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {

		StringBuilder s = new StringBuilder();
		// The order is fixed: userID, payPwd, sessionId, then the inherited clmID, marketID and
		// baseInfo, for example userID=u1&payPwd=p&sessionId=s1&clmID=c&marketID=m&baseInfo=b.
		s.append("userID=").append(_userID)
		.append("&payPwd=").append(_payPwd)
		.append("&sessionId=").append(_sessionId)
		.append("&clmID=").append(clmID)
		.append("&marketID=").append(marketID)
		.append("&baseInfo=").append(baseInfo);

		return s.toString();
	}

	@Override
	protected String initQueryParams() {

		return "";
	}


	public interface StorePayPwdServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,ResultViewModle item);
		public void Failure(httptaskresult result);
	}
}
