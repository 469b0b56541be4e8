/*
 * Posts a push registration to storeJPushDeviceInfo.do. It carries the registration id, user,
 * platform, app name, version, UUID, push flag, device token and type, plus clmID, marketID and
 * baseInfo. Each callback checks the listener when it fires, so the listener can be set at any
 * point before the answer arrives. Complete parses the body into a ResultViewModle for Success and
 * sends a body that does not parse into Error. Error schedules a resend while retry() allows and
 * calls Failure only when none is left.
 */
package com.norvavel.ule.api.base.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import org.json.JSONObject;

/**
 * Posts the push registration of this device and hands the parsed result to the listener.
 */
public class AsyncStoreJPushDeviceInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncStoreJPushDeviceInfoService";
	/**
	 * These callbacks run on the main thread. Start fires on every attempt, including each resend.
	 * After that comes at most one of Success or Failure: Success on the first attempt that
	 * parses, Failure after the last failed one.
	 */
	public interface StoreJPushDeviceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
	}
	protected StoreJPushDeviceLinstener serviceLinstener;
	private String _registrationID;
	private String _userID;
	private String _platform;
	private String _appName;
	private String _version;
	private String _UUID;
	private String _pushFlag;
	private String _deviceToken;
	private String _deviceType;

	public AsyncStoreJPushDeviceInfoService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String registrationID, String userID, String platform, String appName, String version, String UUID, String pushFlag, String deviceToken, String deviceType) {
		super("/api/device/storeJPushDeviceInfo.do", Server, app, user, device, clm_id, market_id, base_info);
		_registrationID = registrationID;
		_userID = userID;
		_platform = platform;
		_appName = appName;
		_version = version;
		_UUID = UUID;
		_pushFlag = pushFlag;
		_deviceToken = deviceToken;
		_deviceType = deviceType;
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
		ResultViewModle item;
		try {
			// A JSON or model error here gets the same retry treatment as a failed connection,
			// because its message is stored and Error is called.
			item = new ResultViewModle(new JSONObject((String) result.Response));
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
		// retry() decrements _count, which belongs to this service object. The count set by
		// setRetryAble is therefore spent across all attempts together, not per attempt.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Values are appended without URL encoding, so each one goes into the body exactly as
		// given, and a null value appears as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("registrationID=").append(_registrationID).append("&");
		sb.append("userID=").append(_userID).append("&");
		sb.append("platform=").append(_platform).append("&");
		sb.append("appName=").append(_appName).append("&");
		sb.append("version=").append(_version).append("&");
		sb.append("UUID=").append(_UUID).append("&");
		sb.append("pushFlag=").append(_pushFlag).append("&");
		sb.append("deviceToken=").append(_deviceToken).append("&");
		sb.append("deviceType=").append(_deviceType).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * The change applies to callbacks that fire after this call, because each callback reads
	 * serviceLinstener when it runs.
	 */
	public void setStoreJPushDeviceInfoLinstener(StoreJPushDeviceLinstener l) {
		serviceLinstener = l;
	}

}
