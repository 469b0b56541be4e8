/*
 * Fetches an image from "/secKill/getRandomCode" by posting a single value parameter, and hands it
 * to one listener as a Bitmap. Error resends after _delay while the inherited retry budget lasts
 * and otherwise reports Failure. Complete only casts the response, and a failed cast goes through
 * Error like a network failure.
 */
package com.norvavel.ule.api.ule.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class AsyncMinAutumnGetRandomCodeImageService extends BaseAsyncService {

	private static final String TAG = "AsyncMinAutumnGetRandomCodeService";

	/**
	 * The only body parameter; for value "x" the body is "value=x", and a null value is sent as
	 * "value=null".
	 */
	private String value;

	public AsyncMinAutumnGetRandomCodeImageService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String value) {
		super("/secKill/getRandomCode", Server, app, user, device, clm_id, market_id,
				base_info);
		this.value = value;

	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failures consume _count one at a time; once it reaches zero or retries are off, the
		// listener's Failure is called instead.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The timer is cancelled in finally, so its thread stops whether or not
						// the resend message could be posted.
						timer.cancel();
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
		Bitmap content;
		try {
			// The response must already be a Bitmap object; a null response passes the cast and
			// reaches Success as null.
			content = (Bitmap) result.Response;
		} catch (Exception e) {
			e.printStackTrace();
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, content);
		}
	}

	/**
	 * Unlike most services here, no clmID, marketID or baseInfo fields are added to the body.
	 */
	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("value=").append(value);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}


	public void setOnGetRandomCodeImageServiceLinstener(
			onGetRandomCodeImageServiceLinstener linstener) {
		this.serviceLinstener = linstener;
	}

	protected onGetRandomCodeImageServiceLinstener serviceLinstener;

	public interface onGetRandomCodeImageServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, Bitmap item);

		void Failure(httptaskresult result);
	}
}
