/*
 * Logs a user in with a mobile number and password through an asynchronous POST, then turns the
 * JSON reply into a UserViewModle. BaseAsyncService drives the request and calls back Start,
 * Progress, Complete and Error. Complete parses the reply and either reports Success or passes the
 * failure to Error. Error then either schedules a resend while the retry budget lasts or reports
 * Failure. Each callback first checks that a listener is set, so callbacks that fire before
 * setLoginByMobileServiceLinstener is called are dropped.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.UserViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingLoginByMobileService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingLoginByMobileService";
	/**
	 * Sent as the isGetQQInfo form field. It stays empty unless the ten-argument constructor is
	 * used, and then the body carries "isGetQQInfo=&".
	 */
	private String isGetQQInfo = "";
	/**
	 * Callbacks for one request: Start when it begins, then Success with the parsed model, or
	 * Failure once no retry is left.
	 */
	public interface LoginByMobileServiceLinstener {
		public void Success(httptaskresult result, UserViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected LoginByMobileServiceLinstener serviceLinstener;
	private String _mobileNumber;
	private String _userPasswd;

	
	public AsyncShoppingLoginByMobileService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device,String clm_id,String market_id,String base_info,String mobile_number,String user_passwd
			) {
		super(ConstData.API_URL_LOGINBYMOBILENew, Server, app, user, device, clm_id,
				market_id, base_info);
		_mobileNumber = mobile_number;
		_userPasswd = user_passwd;
		
	}

	public AsyncShoppingLoginByMobileService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device,String clm_id,String market_id,String base_info,String mobile_number,String user_passwd,String isGetQQInfo
			) {
		super(ConstData.API_URL_LOGINBYMOBILENew, Server, app, user, device, clm_id,
				market_id, base_info);
		_mobileNumber = mobile_number;
		_userPasswd = user_passwd;
		this.isGetQQInfo = isGetQQInfo;
	}
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each failure while _retryAble is set and _count is positive uses up one retry and posts
		// MSG_RESEND after _delay milliseconds instead of reporting. For example, with _count at 2
		// the first two failures schedule resends and the third reaches Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// A new Timer is made for each retry. Cancelling it in finally lets its thread end
			// after this one run, even when posting the message throws.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						timer.cancel();
					}
				}

			}, _delay);
		} else {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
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
		UserViewModle item = null;
		try {
			// The cast, the JSON parse and the model constructor can each throw. Any such
			// exception stores its message in result.Message and goes through Error, so a
			// malformed reply uses up a retry just like a failed request.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new UserViewModle(js);
					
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
		// Values other than the password are appended as given, and a null field appears as the literal text null.
		sb.append("mobileNumber=").append(_mobileNumber).append("&");
		// Passing the password through encode keeps characters such as & or = inside its value
		// instead of splitting the form body.
		sb.append("userPasswd=").append(encode(_userPasswd)).append("&");
		sb.append("isGetQQInfo=").append(isGetQQInfo).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// There is no query string; every parameter travels in the POST body built by
		// initPostParams.
		return "";
	}
	/**
	 * Replaces any earlier listener. Passing null turns every callback into a no-op.
	 */
	public void setLoginByMobileServiceLinstener(
			LoginByMobileServiceLinstener l) {
		serviceLinstener = l;

	}

}
