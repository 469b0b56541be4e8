/*
 * Posts the number to recharge, a device id and a user id with the shared clmID, marketID and
 * baseInfo values, and parses the JSON reply into a RechargeInfoViewModle. The base class calls
 * Start, Complete and Error. Parse failures in Complete go to Error, which reports Failure only
 * once retry() returns false. Each callback is dropped while no listener is set.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.RechargeInfoViewModle;

import org.json.JSONObject;

/**
 * Gets the recharge amounts of a mobile number and what each costs.
 */
public class AsyncMobileChargeGetInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncMobileChargeGetInfoService";
	/** 充值号码 */
	private String mobile;
	/** 设备号 */
	private String deviceId;
	/** 用户号 */
	private String userID;

	protected GetInfoServiceLinstener serviceLinstener;

	public interface GetInfoServiceLinstener {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, RechargeInfoViewModle item);
	}

	public AsyncMobileChargeGetInfoService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String mobile, String device_id, String user_id) {
		super("/api/recharge/getRechargeInfo.do", Server, app, user, device, clm_id, market_id, base_info);
		this.mobile = mobile;
		// deviceId is the separate string argument, not a value read from the DeviceInfo passed to
		// the base class.
		deviceId = device_id;
		userID = user_id;
	}

	/**
	 * Calling it again replaces the earlier listener; until it runs, the field is null.
	 */
	public void setGetInfoServiceLinstener(GetInfoServiceLinstener l) {
		serviceLinstener = l;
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
	}

	@Override
	public void Complete(httptaskresult result) {
		RechargeInfoViewModle item = null;
		try {
			// Any exception from the cast, the parse or the model constructor leaves Success
			// unreached and sends the message through Error.
			item = new RechargeInfoViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values go in unencoded; for mobile 555, deviceId d1 and userID u9 the body begins
		// mobile=555&deviceId=d1&userID=u9&clmID=.
		sb.append("mobile=").append(mobile).append("&");
		sb.append("deviceId=").append(deviceId).append("&");
		sb.append("userID=").append(userID).append("&");
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
}
