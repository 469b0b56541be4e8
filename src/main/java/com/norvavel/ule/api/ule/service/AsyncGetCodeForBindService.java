/*
 * Requests a code for binding to the given mobile number and passes the parsed ResultViewModle to
 * an optional listener. The base service runs the POST and calls back here. Complete parses the
 * reply and routes any failure into Error. Error resends after a delay while the inherited retry
 * count lasts, then reports Failure.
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
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncGetCodeForBindService extends BaseAsyncService {

	/**
	 * Optional; when it is null, every outcome is only logged.
	 */
	protected GetCodeForBindServiceLinstener serviceLinstener;

	private static final String TAG = "AsyncGetCodeForBindService";
	// 用户手机号
	private String userMobile;

	public AsyncGetCodeForBindService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String userMobile) {
		super(ConstData.API_URL_getCodeForBind, Server, app, user, device,
				clm_id, market_id, base_info);
		// Stored as given; initPostParams appends it without encoding.
		this.userMobile = userMobile;
	}

	public void setGetCodeForBindServiceLinstener(
			GetCodeForBindServiceLinstener l) {
		this.serviceLinstener = l;
	}

	public interface GetCodeForBindServiceLinstener {
		public abstract void Success(httptaskresult result, ResultViewModle item);

		public abstract void Failure(httptaskresult result);

		public abstract void Start(httptaskresult result);
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// With retries on and _count at 1, one resend is scheduled; the next error finds 0 and
		// reports Failure.
		if (this._retryAble && this._count > 0) {
			_count--;
			final Timer timer = new Timer();
			// retry: tell the task handler once the delay has passed
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Handler h = AsyncGetCodeForBindService.this
								.getHttpTaskHandler();
						Message msg = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Cancelling in finally ends the one-shot Timer's thread whether or not
						// posting the resend threw.
						timer.cancel();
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
		ResultViewModle item = null;
		try {
			// A failed cast, parse or ResultViewModle build is logged through UleLog, and its
			// message is stored on the result before Error chooses between a retry and Failure.
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new ResultViewModle(jsn);
		} catch (Exception ex) {
			UleLog.excaption(ex);
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		if (this.serviceLinstener != null)
			this.serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// With mobile 13800 the body starts userMobile=13800&clmID= and goes on with the inherited
		// clmID, marketID and baseInfo values.
		sb.append("userMobile=");
		sb.append(this.userMobile);
		sb.append("&clmID=");
		sb.append(this.clmID);
		sb.append("&marketID=");
		sb.append(this.marketID);
		sb.append("&baseInfo=");
		sb.append(this.baseInfo);
		return sb.toString();
	}

	/**
	 * No query string is used; every parameter is in the POST body.
	 */
	@Override
	protected String initQueryParams() {
		return "";
	}

}
