/*
 * Logs a user in by posting a login name and password to the userDesLogin endpoint and parsing the
 * JSON reply into a LoginInfo. The base service runs the request and calls Start, Progress,
 * Complete and Error, and each of these writes a log line under TAG. Complete sends replies it
 * cannot parse into Error. Error resends through the task handler after _delay while retries
 * remain, otherwise it passes the result to the listener's Failure. A listener must be set for any
 * callback to reach the caller.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.LoginInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncLoginByMobileService extends BaseAsyncService {
	public String loginName;//登陆名
	public String password;//密码
	/**
	 * Stored from the constructor but not read by initPostParams, so it never reaches the request
	 * body.
	 */
	public String villageNo;//小区编号
	
	private static final String TAG = "AsyncLoginByMobileService";
	
	public AsyncLoginByMobileService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String loginName, String password, String villageNo) {
		super("/vpsService/interface/userDesLogin!userDesLogin.do", Server, app, user, device, clm_id, market_id, base_info);
		this.loginName = loginName;
		this.password = password;
		this.villageNo = villageNo;
	}
	
	/**
	 * Replaces any earlier listener; null silences all callbacks.
	 */
	public void setLoginByMobileServiceLinstener(LoginByMobileServiceLinstener linstener) {
		serviceLinstener = linstener;
	}

	protected LoginByMobileServiceLinstener serviceLinstener = null;
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each failed attempt decrements _count, so a starting value of 1 allows one resend and
		// the following error reaches Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling from within the task makes this the timer's last run and lets its
					// thread end.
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
	public void Start(httptaskresult result) {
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
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		
		LoginInfo item;
		try {
			// Unlike the other services in this package, the raw reply is not logged here before
			// parsing.
			String content = (String)result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new LoginInfo(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// A malformed reply goes down the network error path and may trigger a resend.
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
		// Only loginName and password go in the body, each URL-encoded. Example:
		// loginName=a&password=b.
		sb.append("loginName=").append(encode(loginName)).append("&")
		.append("password=").append(encode(password));
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public interface LoginByMobileServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,LoginInfo item);
		public void Failure(httptaskresult result);
	}
}
