/*
 * Creates a recharge order by posting mobile, coupon, amount, user, category, channel,
 * device-token, activity and message-ID values, plus the inherited clmID, marketID and baseInfo,
 * to the path held in ConstData.API_URL_createRechargeOrder. Complete parses the JSON reply into
 * an OrderViewModle for the one registered listener. On a bad reply it logs through
 * UleLog.excaption and stores the exception text in result.Message before calling Error. Error
 * resends after _delay while the inherited retry count is above zero and otherwise reports
 * Failure.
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
import com.norvavel.ule.common.ule.domain.OrderViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMobileChargeCreateOrderService extends BaseAsyncService {

	private static final String TAG = "AsyncMobileChargeCreateOrderService";

	public AsyncMobileChargeCreateOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String mobile, String coupon_code, String amount,
			String user_id, String prd_category, String channel, String device_token, String activity, String msg_id) {
		// The endpoint path comes from ConstData instead of a literal string.
		super(ConstData.API_URL_createRechargeOrder, Server, app, user, device, clm_id, market_id,
				base_info);
		
		_mobile = mobile;
		_couponCode = coupon_code;
		_amount = amount;
		_userID = user_id;
		_prd_category = prd_category;
		_channel = channel;
		// Field initializers run before this body, so a null argument replaces the "" default and
		// is sent as "null".
		deviceToken = device_token;
		this.activity = activity;
		msgId = msg_id;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
		// Each failure while retries remain spends one from _count and schedules a resend after
		// _delay; with _count at 0 the listener's Failure is called at once.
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
						// Cancelling in finally stops the timer thread even if getting the handler
						// or sending the message throws.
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
		OrderViewModle item;
		String content;
		try {
			content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new OrderViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception text replaces result.Message, so Failure receives it once no retry is
			// left.
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}
	private String _couponCode; //优惠券ID
	private String _mobile; //手机号
	private String _amount;
	private String _userID;
	private String _prd_category;
	/**
	 * These defaults only apply until the constructor body runs, and it assigns all four of them.
	 */
	private String _channel = "";
	private String deviceToken = "";
	private String activity = "";
	private String msgId = "";
	
	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Parameters are appended in a fixed order without URL encoding; for mobile "m" and coupon
		// "c" the body begins "mobile=m&couponCode=c&orderAmount=".
		sb.append("mobile=").append(_mobile);
		sb.append("&couponCode=").append(_couponCode);
		sb.append("&orderAmount=").append(_amount);
		sb.append("&userID=").append(_userID);
		sb.append("&prd_category=").append(_prd_category);
		sb.append("&channel=").append(_channel);
		sb.append("&deviceToken=").append(deviceToken);
		sb.append("&activity=").append(activity);
		sb.append("&msgId=").append(msgId);
		// clmID, marketID and baseInfo are inherited fields, not values passed to this class's own
		// constructor body.
		sb.append("&clmID=").append(clmID).append("&marketID=").append(marketID);
		sb.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// The empty query string means every order field goes in the POST body.
		return "";
	}
	
	public void setCreateOrderServiceLinstener(CreateOrderServiceLinstener l) {
		this.serviceLinstener = l;
	}
	
	protected CreateOrderServiceLinstener serviceLinstener;

	/**
	 * Success receives an already parsed OrderViewModle, never the raw response text.
	 */
	public interface CreateOrderServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, OrderViewModle item);

		void Failure(httptaskresult result);
	}
}
