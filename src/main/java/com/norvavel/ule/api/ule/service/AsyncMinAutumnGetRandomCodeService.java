/*
 * Requests a random code from "/secKill/getRandomCode" with a fixed "type=0" POST body and parses
 * the JSON reply into a MinAutumnRandomCodeModle for one listener. The constructor takes no
 * request-specific arguments. Failures, including unparsable replies, go through Error, which
 * resends after _delay while the inherited retry count is above zero and otherwise calls the
 * listener's Failure.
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
import com.norvavel.ule.common.ule.domain.MinAutumnRandomCodeModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMinAutumnGetRandomCodeService extends BaseAsyncService {

	private static final String TAG = "AsyncMinAutumnGetRandomCodeService";

	public AsyncMinAutumnGetRandomCodeService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info) {
		super("/secKill/getRandomCode", Server, app, user, device, clm_id, market_id,
				base_info);

	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");	
		// With _count at 1, one failure schedules a single resend; the next failure goes straight
		// to Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling at the start of run lets the current run finish and ensures the
					// timer thread ends after this single attempt.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null)
				serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (serviceLinstener != null)
			serviceLinstener.Start(result);
	}

	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		MinAutumnRandomCodeModle item;
		String content;
		try {
			// Both a non-String response and malformed JSON land in the catch below and count as a
			// failure.
			content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new MinAutumnRandomCodeModle(js);
		} catch (Exception e) {
			e.printStackTrace();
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
		// The body is always exactly "type=0"; nothing set on this object changes it.
		sb.append("type=0");
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// No query parameters are used.
		return "";
	}


	public void setOnGetRandomCodeServiceLinstener(
			onGetRandomCodeServiceLinstener linstener) {
		this.serviceLinstener = linstener;
	}
	
	protected onGetRandomCodeServiceLinstener serviceLinstener;

	public interface onGetRandomCodeServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, MinAutumnRandomCodeModle item);

		void Failure(httptaskresult result);
	}
}
