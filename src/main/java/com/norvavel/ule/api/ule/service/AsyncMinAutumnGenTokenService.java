/*
 * Sends a token-generation request to "/secKill/genToken" through BaseAsyncService and reports the
 * result to one registered listener. The constructor stores the item, random-key, random-code and
 * code values plus the user's ID, and initPostParams joins them into a form-encoded POST body.
 * Complete parses the response text as JSON into a GenTokenModle, and any failure there is routed
 * into Error. Error either schedules a resend while the inherited retry counter is above zero or
 * passes the result to the listener's Failure. Start, Complete and Error call the listener only
 * when one has been set.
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
import com.norvavel.ule.common.ule.domain.GenTokenModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMinAutumnGenTokenService extends BaseAsyncService {

	private static final String TAG = "AsyncMinAutumnGenTokenService";

	/**
	 * Starts as "" so the constructor without a listingId still sends "listingId=" with an empty
	 * value instead of the text "null".
	 */
	private String listingId = "";
	private String itemId;
	private String randomKeys;
	private String randomCode;
	private String code;
	private String userId;

	public AsyncMinAutumnGenTokenService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String itemId, String randomKeys, String randomCode,
			String code) {
		super("/secKill/genToken", Server, app, user, device, clm_id, market_id,
				base_info);
		this.itemId = itemId;
		this.randomKeys = randomKeys;
		this.randomCode = randomCode;
		this.code = code;
		// The ID is copied once here, so a later reassignment of user.userID does not change the
		// request body.
		this.userId = user.userID;

	}

	public AsyncMinAutumnGenTokenService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String itemId, String randomKeys, String randomCode,
			String code, String listingId) {
		super("/secKill/genToken", Server, app, user, device, clm_id, market_id,
				base_info);
		this.itemId = itemId;
		this.randomKeys = randomKeys;
		this.randomCode = randomCode;
		this.code = code;
		this.userId = user.userID;
		this.listingId = listingId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
		// Each failure spends one retry while retries are enabled; with _count at 2, the first two
		// failures resend after _delay and the third reaches Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// A new Timer is made for each retry, and cancelling it in finally ends its thread
			// after the single run even when sending throws.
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
		GenTokenModle item;
		String content;
		try {
			// A response that is not a String throws ClassCastException here and is handled like a
			// failed request, so it can use up a retry.
			content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new GenTokenModle(js);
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
		// Values are appended as given with no URL encoding, and a null field becomes the text
		// "null".
		sb.append("itemId=").append(itemId).append("&randomKeys=")
				.append(randomKeys).append("&randomCode=").append(randomCode).append("&code=")
				.append(code).append("&userId=").append(userId)
				.append("&listingId=").append(listingId);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// The query string is empty, so every parameter travels in the POST body.
		return "";
	}


	public void setOnGenTokenServiceLinstener(
			onGenTokenServiceLinstener linstener) {
		this.serviceLinstener = linstener;
	}

	/**
	 * Holds a single listener; each call to the setter replaces the previous one.
	 */
	protected onGenTokenServiceLinstener serviceLinstener;

	public interface onGenTokenServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, GenTokenModle item);

		void Failure(httptaskresult result);
	}
}
