/*
 * Posts userID, status and couponType, with clmID, marketID and baseInfo, to
 * getCouponOrDeductible.do. BaseAsyncService.getData() calls Start, then Complete or Error, on the
 * main thread. Complete parses the body into a CouponModle for the listener. If parsing fails,
 * Complete stores the exception text in Message and calls Error, which resends while retry()
 * allows and then calls Failure.
 */
package com.norvavel.ule.api.life.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.CouponModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Lists the user's coupons ("coupon") or deductible tickets ("living") of a status.
 */
public class AsyncCouponOrDeductibleInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncCouponOrDeductibleInfoService";
	public interface CouponOrDeductibleInfoServiceLinstener {
		public void Start(httptaskresult result);
		/**
		 * Success receives the parsed model. Failure receives the result whose Message holds the
		 * HTTP status text, the connection exception text, or the parse error set in Complete.
		 */
		public void Success(httptaskresult result, CouponModle item);
		public void Failure(httptaskresult result);
	}
	protected CouponOrDeductibleInfoServiceLinstener serviceLinstener;
	private String _userID;
	private String _status;
	private String _couponType;

	public AsyncCouponOrDeductibleInfoService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String status, String couponType) {
		super("/api/payment/getCouponOrDeductible.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_status = status;
		_couponType = couponType;
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (null != serviceLinstener) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		CouponModle item;
		try {
			item = new CouponModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() is called before the listener is checked, so a resend is queued even without a
		// listener. Failure fires only after the last resend has failed.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Names and values alternate in this array, and the loop reads them two at a time. For
		// example, status "1" and couponType "coupon" become status=1&couponType=coupon in the
		// body.
		String[] kv = { "userID", _userID, "status", _status, "couponType", _couponType, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Only the values are encoded. A null value is sent as "null", and the first pair
				// gets no leading "&".
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * The listener is read when each callback runs, so setting it after getData() still reaches
	 * the callbacks that fire later.
	 */
	public void setCouponOrDeductibleInfoServiceLinstener(CouponOrDeductibleInfoServiceLinstener l) {
		serviceLinstener = l;
	}

}
