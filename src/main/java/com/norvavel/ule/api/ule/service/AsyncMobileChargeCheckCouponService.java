/*
 * Checks a coupon code against a mobile number by posting to "/api/payment/checkCoupon.do", and
 * hands the parsed CouponInfoViewModle to one listener. The body combines the coupon code and
 * mobile number with the inherited clmID, marketID and baseInfo fields. On a bad reply Complete
 * logs through UleLog.excaption and copies the exception text into result.Message before calling
 * Error. Error resends after _delay while the retry count lasts, otherwise passes that result to
 * Failure.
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
import com.norvavel.ule.common.ule.domain.CouponInfoViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMobileChargeCheckCouponService extends BaseAsyncService {

	private static final String TAG = "AsyncMobileChargeCheckCouponService";

	public AsyncMobileChargeCheckCouponService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String coupon_code, String mobile) {
		super("/api/payment/checkCoupon.do", Server, app, user, device, clm_id, market_id,
				base_info);
		
		// These fields are declared further down the class; they are still assigned here, after
		// the base constructor has run.
		_couponCode = coupon_code;
		_mobile = mobile;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
		// With retries on and _count at 2, the first two failures are resent and only the third
		// reaches the listener.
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
		CouponInfoViewModle item;
		String content;
		try {
			content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CouponInfoViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			// Overwriting result.Message gives the listener's Failure the parse error text when no
			// retry is left.
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}
	/**
	 * Both values are sent as given with no URL encoding.
	 */
	private String _couponCode; //优惠券ID
	private String _mobile; //手机号

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("couponCode=").append(_couponCode);
		sb.append("&mobile=").append(_mobile);
		// clmID, marketID and baseInfo are inherited from BaseAsyncService rather than set in this
		// class.
		sb.append("&clmID=").append(clmID).append("&marketID=").append(marketID);
		// For coupon "C1" and mobile "m" the body starts "couponCode=C1&mobile=m&clmID=" followed
		// by the inherited values.
		sb.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public void setCheckCouponServiceLinstener(CheckCouponServiceLinstener l) {
		this.serviceLinstener = l;
	}
	
	/**
	 * Stays null until the setter is called, and every listener call checks for that first.
	 */
	protected CheckCouponServiceLinstener serviceLinstener;

	public interface CheckCouponServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, CouponInfoViewModle item);

		void Failure(httptaskresult result);
	}
}
