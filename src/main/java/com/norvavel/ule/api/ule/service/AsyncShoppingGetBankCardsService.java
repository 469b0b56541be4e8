/*
 * Fetches the user's bank card data from the getBankCards endpoint and hands the parsed reply, a
 * PostCardsModle, to a registered listener. The constructor passes the shared request settings to
 * BaseAsyncService and keeps the user ID, which initPostParams writes into the form body. Complete
 * parses the response and calls Success, or sends a parse failure to Error. Error either schedules
 * a resend through the task handler while retries remain, or reports Failure. Set the listener
 * before the request runs, because each callback that finds it null drops the event after logging.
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
import com.norvavel.ule.common.ule.domain.PostCardsModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetBankCardsService extends BaseAsyncService {

	protected GetBankCardsServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncShoppingGetBankCardsService";
	/**
	 * User ID sent as the userID form field; set once in the constructor.
	 */
	private String _userId;

	public AsyncShoppingGetBankCardsService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id) {
		super(ConstData.API_URL_getBankCards, Server, app, user, device,
				clm_id, market_id, base_info);
		_userId = user_id;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retries only while the inherited _count is positive, and takes one off each time: with
		// _count at 2 the first two errors schedule resends and the third reaches Failure.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// A one-shot Timer waits _delay milliseconds on its own thread, then posts MSG_RESEND
			// to the handler from getHttpTaskHandler().
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cancelling after the single task has run ends the Timer's background thread.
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
		PostCardsModle item;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new PostCardsModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			// The parse error's message goes into the result, so a Failure listener can see why
			// the reply was rejected.
			result.Message = e.getMessage();
			// A reply that is not a JSON string takes the same retry-or-fail path as a request
			// error. The return stops Success from also firing.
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
		// Values are appended as they are, so a null field is sent as the text null.
		sb.append("userID=").append(_userId).append("&clmID=").append(clmID)
			.append("&marketID=").append(marketID)
			.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	/**
	 * No query string is built, so every parameter travels in the post body.
	 */
	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public void setGetBankCardsServiceLinstener(GetBankCardsServiceLinstener l) {
		serviceLinstener = l;
	}
	
	public interface GetBankCardsServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, PostCardsModle item);

		public void Failure(httptaskresult result);
	}

}
