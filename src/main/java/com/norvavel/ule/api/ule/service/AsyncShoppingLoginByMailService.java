/*
 * Logs a user in with an email address and password through the login endpoint and passes the
 * parsed UserViewModle to a listener. The two constructors differ only in isGetQQInfo, which the
 * first leaves empty. The base service calls Start, Complete and Error; unlike the other services
 * here, Start and Progress write no debug log. Error resends through the base handler while the
 * retry budget lasts and otherwise reports Failure.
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

public class AsyncShoppingLoginByMailService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingLoginByMailService";
	private String _userEmail;
	private String _userPasswd;
	/**
	 * Because the default is empty, the shorter constructor still sends isGetQQInfo= with no
	 * value.
	 */
	private String isGetQQInfo = "";
	public AsyncShoppingLoginByMailService(final String Server, final AppInfo app, final UserInfo user, final DeviceInfo device,
			final String clm_id, final String market_id, final String base_info,final String user_mail,final String user_pwd) {
		super(ConstData.API_URL_loginNew, Server, app, user, device, clm_id, market_id, base_info);
		this._userEmail = user_mail;
		this._userPasswd = user_pwd;
	}
	
	public AsyncShoppingLoginByMailService(final String Server, final AppInfo app, final UserInfo user, final DeviceInfo device,
			final String clm_id, final String market_id, final String base_info,final String user_mail,final String user_pwd,final String isGetQQInfo) {
		super(ConstData.API_URL_loginNew, Server, app, user, device, clm_id, market_id, base_info);
		this._userEmail = user_mail;
		this._userPasswd = user_pwd;
		this.isGetQQInfo = isGetQQInfo;
	}

	

	protected LoginByMailServiceLinstener serviceLinstener = null;

	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// With _retryAble true and _count at 2, two errors schedule resends after _delay
		// milliseconds each, and the third calls Failure.
		if (_retryAble && (_count > 0)) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						final Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
						final Message msg = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (final Exception e) {
						e.printStackTrace();
					}
					// Cancellation comes after the resend attempt. It still runs when getting the
					// handler or sending the message throws, because that exception is caught just
					// above.
					timer.cancel();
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
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(final httptaskresult result) {
	}

	@Override
	public void Complete(final httptaskresult result) {
		UserViewModle item = null;

		// Any exception here, such as a non-String Response or invalid JSON, is logged and stored
		// in result.Message. It then goes through Error, so a bad body triggers the same retries
		// as a transport error.
		try {
			final String content = (String) result.Response;
			final JSONObject js = new JSONObject(content);
			
			item = new UserViewModle(js);
		} catch (final Exception e) {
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
		final StringBuilder sb = new StringBuilder();

		// Only the email and password pass through the inherited encode helper. The remaining
		// values are appended as they are.
		sb.append("userEmail=").append(encode(_userEmail)).append("&")
				.append("userPasswd=").append(encode(_userPasswd)).append("&")
				.append("isGetQQInfo=").append(isGetQQInfo).append("&")
				.append("clmID=").append(clmID).append("&")
				.append("marketID=").append(marketID).append("&")
				.append("baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setLoginByMailServiceLinstener(final LoginByMailServiceLinstener l) {
		this.serviceLinstener = l;
	}

	/**
	 * Failure arrives only after retries are disabled or used up, and Success only with a model
	 * parsed from the response.
	 */
	public interface LoginByMailServiceLinstener {
		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

		public void Success(httptaskresult result, UserViewModle item);
	}
}
