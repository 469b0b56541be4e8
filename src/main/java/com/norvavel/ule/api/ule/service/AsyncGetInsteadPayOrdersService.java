/*
 * Requests orders from a fixed endpoint and hands the parsed InsteadOrdersModle to an optional
 * listener. The request sends a user id, invite code, receiver device and mobile, plus a start
 * index and a page size. The base service runs the POST and calls Start, Progress, Complete and
 * Error here. Complete turns any parse failure into an Error call. Error resends after a delay
 * while the inherited retry count lasts and otherwise reports Failure.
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
import com.norvavel.ule.common.ule.domain.InsteadOrdersModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncGetInsteadPayOrdersService extends BaseAsyncService {

	private String userID;
	private String inviteCode;
	private String receiverDevice;
	private String receiverMobile;
	/**
	 * startIndex and pageSize are kept as strings and sent as given; no paging arithmetic or range
	 * check happens here.
	 */
	private String startIndex;
	private String pageSize;

	public AsyncGetInsteadPayOrdersService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String userID, String inviteCode,
			String receiverDevice, String receiverMobile, String startIndex,
			String pageSize) {
		super(ConstData.API_URL_getInsteadPayOrders, Server, app, user, device,
				clm_id, market_id, base_info);
		this.userID = userID;
		this.inviteCode = inviteCode;
		this.receiverDevice = receiverDevice;
		this.receiverMobile = receiverMobile;
		this.startIndex = startIndex;
		this.pageSize = pageSize;

	}

	public interface onAccountBalancePayServiceLinstener {
		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

		public void Success(httptaskresult result, InsteadOrdersModle item);
	}

	/**
	 * Read at each callback; when it is null, outcomes are only logged.
	 */
	protected onAccountBalancePayServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncGetInsteadPayOrdersService";

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// With retries on and _count at 3, three errors each spend one and resend; a fourth
		// reports Failure.
		if (this._retryAble && this._count > 0) {
			_count--;
			final Timer timer = new Timer();
			// retry: tell the task handler once the delay has passed
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling at the start of the task still lets this run finish, and it ends
					// the one-shot Timer's thread afterward.
					timer.cancel();
					try {
						Handler h = AsyncGetInsteadPayOrdersService.this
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
		InsteadOrdersModle item = null;
		try {
			// A failed cast, parse or InsteadOrdersModle build goes to Error with result.Message
			// unchanged, so a bad body can be retried like a failed request.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new InsteadOrdersModle(js);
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
		StringBuilder sb = new StringBuilder();
		// Every value is appended unencoded; for example, start 0 and size 10 add
		// &startIndex=0&pageSize=10 before the clmID part.
		sb.append("userID=");
		sb.append(this.userID);
		sb.append("&inviteCode=");
		sb.append(this.inviteCode);
		sb.append("&receiverDevice=");
		sb.append(this.receiverDevice);
		sb.append("&receiverMobile=");
		sb.append(this.receiverMobile);
		sb.append("&startIndex=");
		sb.append(this.startIndex);
		sb.append("&pageSize=");
		sb.append(this.pageSize);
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
	 * Stores the listener that Start, Complete and Error read; null turns the callbacks off.
	 */
	public void setOnBindUleCardResultServiceLinstener(
			onAccountBalancePayServiceLinstener serviceLinstener) {
		this.serviceLinstener = serviceLinstener;
	}
}
