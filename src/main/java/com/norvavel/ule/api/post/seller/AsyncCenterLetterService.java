/*
 * Posts a village number and a log type to /vpsUserLog/interface/userLog/pushUserLog.do and turns
 * the reply into a CenterLetterViewModle. The base service runs the request and calls Start,
 * Progress, Complete and Error, and each of these logs under TAG. Complete routes a reply it
 * cannot parse into Error. Error resends after _delay while _retryAble holds and _count is
 * positive, otherwise it tells the listener of the Failure. Callbacks reach the listener only if
 * one has been set.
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
import com.norvavel.ule.common.post.seller.CenterLetterViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncCenterLetterService extends BaseAsyncService{
	public String villageNo;
	public String logType;
	private static final String TAG = "AsyncCenterLetterService";
	
	public AsyncCenterLetterService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String villageNo, String logType) {
		super("/vpsUserLog/interface/userLog/pushUserLog.do", Server, app, user, device, clm_id, market_id, base_info);
		this.villageNo = villageNo;
		this.logType = logType;
	}
	
	/**
	 * Stores the single listener; a second call replaces the first.
	 */
	public void setAsyncCenterLetterServiceLinstener(AsyncCenterLetterServiceLinstener listener) {
		serviceLinstener = listener;
	}

	protected AsyncCenterLetterServiceLinstener serviceLinstener = null;
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each failed attempt lowers _count before scheduling a resend, so a starting count of 1
		// gives exactly one resend and the next error reaches Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling from within the task ends the one-shot timer after this run so
					// its thread can exit.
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
		
		CenterLetterViewModle item;
		try {
			String content = (String)result.Response;
			// Logging the raw reply first keeps it visible even when the JSON parse below fails.
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new CenterLetterViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// A bad reply is treated like a network error and may trigger a resend.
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
		// Values are appended as given, with no encode call, for example villageNo=v1&logType=2.
		sb.append("villageNo=").append(villageNo).append("&")
		.append("logType=").append(logType);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public interface AsyncCenterLetterServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,CenterLetterViewModle item);
		public void Failure(httptaskresult result);
	}

}
