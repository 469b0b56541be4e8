/*
 * Fetches coupon information for a user from the getCouponInfo endpoint, narrowed by item, store,
 * status and order. It delivers a parsed UserCouponInfoViewModle to the listener. All five request
 * values come from the constructor, and initPostParams joins them into a form body ahead of the
 * inherited clmID, marketID and baseInfo. Complete parses the reply. A parse failure records its
 * message on the result and goes through Error, which either schedules a delayed resend while
 * retries remain or calls Failure. status and orderId are public, so their values can change
 * before the body is built.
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
import com.norvavel.ule.common.ule.domain.UserCouponInfoViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetCouponInfoService extends BaseAsyncService {
	protected GetCouponInfoServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncShoppingGetCouponInfoService";
	private String _itemId;
	private String _storeId;
	/**
	 * Public and read in initPostParams, so the value in the field when the body is built is the
	 * one sent.
	 */
	public String status;
	public String orderId;
	private String _userID;

	public AsyncShoppingGetCouponInfoService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id, String item_id, String store_id,
			String status, String order_id) {
		super(ConstData.API_URL_getCouponInfo, Server, app, user, device,
				clm_id, market_id, base_info);

		_userID = user_id;
		_itemId = item_id;
		_storeId = store_id;
		this.status = status;
		orderId = order_id;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retry budget check: with _count at 3, three errors each schedule a resend and a fourth
		// reaches Failure.
		if (this._retryAble && this._count > 0) {
			this._count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling the Timer first does not interrupt the task that is running. It
					// only stops the Timer from running anything more and lets its thread end.
					timer.cancel();
					try {
						// 重试
						Handler h = getHttpTaskHandler();
						// MSG_RESEND is posted to the task handler rather than run on the Timer
						// thread.
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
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
		UleLog.debug(TAG, "Complete");
		UserCouponInfoViewModle item;
		try {
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new UserCouponInfoViewModle(jsn);
		} catch (Exception e) {
			UleLog.excaption(e);
			// Keeps the parse error text on the result so that Failure, if retries run out,
			// reports it.
			result.Message = e.getMessage();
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
		// Field order in the body: userID, itemId, storeId, status, orderId, then the shared
		// fields. Nothing is escaped, and a null value is sent as null.
		sb.append("userID=").append(_userID).append("&itemId=")
		.append(_itemId).append("&storeId=").append(_storeId)
		.append("&status=").append(status)
		.append("&orderId=").append(orderId).append("&clmID=").append(clmID)
		.append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// No query parameters.
		return "";
	}

	public void setGetCouponInfoServiceLinstener(
			GetCouponInfoServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface GetCouponInfoServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, UserCouponInfoViewModle item);

		public void Failure(httptaskresult result);
	}


}
