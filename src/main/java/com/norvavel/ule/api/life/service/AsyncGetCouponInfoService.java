/*
 * Fetches a user's coupon information from the path in ConstData.GET_COUPON_INFO, posting the user
 * ID with status set to "0". Start is passed straight to the listener. Complete parses the
 * response into a CouponModle and hands it to Success. Any parse failure becomes an Error call,
 * which retries while the base class's count allows and then reports Failure.
 */
package com.norvavel.ule.api.life.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.CouponModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 获取用户码券服务，status固定传递为0
 * 
 */
public class AsyncGetCouponInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncGetCouponInfoService";
	public String userID;// 用户号码
	public String status;// 码券的状态，固定为0
	public String storeId;
	public String itemId;
	public String orderId;
	protected GetCouponInfoServiceLinstener serviceLinstener;

	public AsyncGetCouponInfoService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id) {
		super(ConstData.GET_COUPON_INFO, Server, app, user, device, clm_id,
				market_id, base_info);
		userID = user_id;
		// Status is fixed to "0" here and nothing in this class changes it. The field is public,
		// though, so whatever it holds when initPostParams runs is what gets sent.
		status = "0";

	}

	public void setGetCouponInfoServiceLinstener(
			GetCouponInfoServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface GetCouponInfoServiceLinstener {
		public void Start(final httptaskresult result);

		public void Failure(final httptaskresult result);

		public void Success(final httptaskresult result,
				final CouponModle item);
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Each scheduled retry consumes one unit of _count. Once _count is zero or retries are
		// disabled, the listener's Failure receives the result instead.
		if (this._retryAble && this._count > 0) {
			this._count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling first stops the timer from running anything further, but this run
					// still finishes and posts MSG_RESEND.
					timer.cancel();
					Handler h;
					try {
						h = getHttpTaskHandler();
						Message message = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(message);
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
		CouponModle item = null;
		UleLog.debug(TAG, "Complete");
		// A cast, parse or model failure is passed to Error with its message, so it may lead to a
		// resend rather than Success.
		try {
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new CouponModle(jsn);
		} catch (Exception ex) {
			ex.printStackTrace();
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		// The body holds only userID and status; clmID, marketID and baseInfo are not added here.
		StringBuilder ret = new StringBuilder();
		ret.append("userID").append("=").append(this.userID).append("&")
				.append("status").append("=").append(this.status);
		return ret.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";

	}

}
