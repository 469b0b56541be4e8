/*
 * Asks the cookie helper endpoint for a user's cookie data and returns it to a listener as a
 * CookieViewModle. Unlike its sibling services it names its path as a literal string rather than a
 * ConstData constant. Complete parses the reply and, on success, calls the listener. A parse
 * failure goes to Error, which resends after a delay while retries remain and then reports
 * Failure. The user ID set in the constructor is the only field specific to this request.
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
import com.norvavel.ule.common.ule.domain.CookieViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetCookieService extends BaseAsyncService {

	protected GetCookieListener serviceLinstener;
	public static final String TAG = "AsyncShoppingGetCookieService";
	private String userId;
	
	public AsyncShoppingGetCookieService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String user_id) {
		// Path given directly as a string, and joined with Server in the base class.
		super("/api/user/cookiehelper.do", Server, app, user, device, clm_id,
				market_id, base_info);
		userId = user_id;
	}


	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Only retries while _retryAble is set and _count is above zero; each resend lowers _count
		// by one.
		if (this._retryAble && this._count > 0) {
			this._count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// The Timer is cancelled at the start of its only task. That ends its thread
					// once the task returns, and the resend still runs.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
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
		CookieViewModle item;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CookieViewModle(js);
		} catch (Exception e) {
			// The exception is printed to the stack trace and result.Message is left as it was
			// before the failure goes to Error.
			e.printStackTrace();
			Error(result);
			return;
		}
		// Success is reached only when parsing finished without throwing.
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}

	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// The user field is spelled userId here; values are appended raw, with null written as the
		// text null.
		sb.append( "userId=").append(userId).append("&clmID=").append(clmID).append("&marketID=")
			.append(marketID).append("&baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// An empty query string keeps every parameter in the post body.
		return "";
	}

	public void setGetCookieListener(GetCookieListener l) {
		serviceLinstener = l;
	}

	public interface GetCookieListener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, CookieViewModle item);

		public void Failure(httptaskresult result);
	}


}
