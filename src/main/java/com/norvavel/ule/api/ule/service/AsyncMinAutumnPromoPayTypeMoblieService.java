/*
 * Posts a store ID and classify value to "/promoeng/promoPayTypeMoblie.do" and turns the JSON
 * reply into a MinAutumnPromoPayTypeMoblieModle for one listener. The constructor stores both
 * values and initPostParams builds the form body from them. Complete sends any cast or parse
 * failure to Error, which resends after _delay while the inherited retry count is above zero and
 * calls the listener's Failure once it is spent or retries are disabled.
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
import com.norvavel.ule.common.ule.domain.MinAutumnPromoPayTypeMoblieModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMinAutumnPromoPayTypeMoblieService extends BaseAsyncService {

	private static final String TAG = "AsyncMinAutumnPromoPayTypeMoblieService";

	/**
	 * Both values are sent exactly as stored; a null is written into the body as "null".
	 */
	private String storeId;
	private String classify;
	
	public AsyncMinAutumnPromoPayTypeMoblieService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String storeId, String classify) {
		super("/promoeng/promoPayTypeMoblie.do", Server, app, user, device, clm_id, market_id,
				base_info);
		this.storeId = storeId;
		this.classify = classify;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
		// Every failure, including a reply that cannot be parsed, takes one retry from _count
		// before any Failure is reported.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer is cancelled before the resend is posted, so even if posting
					// throws, the timer thread still finishes after this run.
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
		MinAutumnPromoPayTypeMoblieModle item;
		String content;
		try {
			// A response that is not a String or not valid JSON makes Complete call Error instead
			// of Success.
			content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new MinAutumnPromoPayTypeMoblieModle(js);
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
		// For storeId "12" and classify "A" the body is "storeId=12&classify=A"; the values are
		// not URL-encoded.
		sb.append("storeId=").append(storeId).append("&classify=")
		.append(classify);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}


	public void setOnPromoPayTypeMoblieServiceLinstener(
			onPromoPayTypeMoblieServiceLinstener linstener) {
		this.serviceLinstener = linstener;
	}
	
	protected onPromoPayTypeMoblieServiceLinstener serviceLinstener;

	public interface onPromoPayTypeMoblieServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, MinAutumnPromoPayTypeMoblieModle item);

		void Failure(httptaskresult result);
	}
}
