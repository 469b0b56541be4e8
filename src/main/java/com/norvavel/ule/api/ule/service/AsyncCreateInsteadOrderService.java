/*
 * Asks the server to create an order for a sender, given by device, user id, mobile, name and an
 * order id, and hands the parsed CreateInsteadModle to an optional listener. The base service runs
 * the POST and calls Start, Progress, Complete and Error here. A reply that cannot be parsed is
 * routed into Error, which tries a counted, delayed resend before it reports Failure. Callbacks
 * read the listener field when they fire, so a listener set after the request starts sees only
 * later events.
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
import com.norvavel.ule.common.ule.domain.CreateInsteadModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncCreateInsteadOrderService extends BaseAsyncService {

	private String senderDevice;
	private String senderUserId;
	private String senderMobile;
	private String senderName;
	private String escOrderId;

	public AsyncCreateInsteadOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String senderDevice, String senderUserId,
			String senderMobile, String senderName, String escOrderId) {
		// The endpoint comes from ConstData; the sender fields are kept here only for the POST
		// body.
		super(ConstData.API_URL_createInsteadOrder, Server, app, user, device,
				clm_id, market_id, base_info);
		this.senderDevice = senderDevice;
		this.senderUserId = senderUserId;
		this.senderMobile = senderMobile;
		this.senderName = senderName;
		this.escOrderId = escOrderId;

	}

	public interface onAccountBalancePayServiceLinstener {
		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

		public void Success(httptaskresult result, CreateInsteadModle item);
	}

	/**
	 * Read at each callback; when it is null, results are only logged.
	 */
	protected onAccountBalancePayServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncCreateInsteadOrderService";

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Each error that arrives with retries on and _count above 0 spends one retry; once _count
		// reaches 0, the next error goes to Failure.
		if (this._retryAble && this._count > 0) {
			_count--;
			final Timer timer = new Timer();
			// retry: tell the task handler once the delay has passed
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling first still lets this run finish, and it ends the one-shot
					// Timer's thread even if posting the resend then throws.
					timer.cancel();
					try {
						Handler h = AsyncCreateInsteadOrderService.this
								.getHttpTaskHandler();
						Message msg = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, this._delay);
		} else {
			if (this.serviceLinstener != null)
				this.serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (this.serviceLinstener != null)
			this.serviceLinstener.Start(result);
	}

	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		CreateInsteadModle item = null;
		try {
			// A failed cast, parse or CreateInsteadModle build goes to Error with result.Message
			// unchanged, so it may be retried like a failed request.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CreateInsteadModle(js);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.Error(result);
			return;
		}

		if (this.serviceLinstener != null)
			this.serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		// Values go in without encoding, but senderName URL-encoded. A null field becomes the text "null".
		StringBuilder sb = new StringBuilder();
		// For example, device d1, user 42, mobile 139 and order 7 give
		// senderDevice=d1&senderUserId=42&senderMobile=139&senderName=, then the encoded name,
		// then &escOrderId=7 and the clmID, marketID and baseInfo parts.
		sb.append("senderDevice=");
		sb.append(this.senderDevice);
		sb.append("&senderUserId=");
		sb.append(this.senderUserId);
		sb.append("&senderMobile=");
		sb.append(this.senderMobile);
		sb.append("&senderName=");
		sb.append(encode(this.senderName));
		sb.append("&escOrderId=");
		sb.append(this.escOrderId);
		// clmID, marketID and baseInfo are read from inherited fields, not from this class's own
		// fields.
		sb.append("&clmID=");
		sb.append(this.clmID);
		sb.append("&marketID=");
		sb.append(this.marketID);
		sb.append("&baseInfo=");
		sb.append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Stores the listener that Start, Complete and Error read; passing null turns the callbacks
	 * off.
	 */
	public void setOnBindUleCardResultServiceLinstener(
			onAccountBalancePayServiceLinstener serviceLinstener) {
		this.serviceLinstener = serviceLinstener;
	}
}
