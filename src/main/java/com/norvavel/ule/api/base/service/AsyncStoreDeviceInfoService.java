/*
 * Posts the session, user, device token, push key and version code, with clmID, marketID and
 * baseInfo, to storeDeviceInfo.do. The service takes no listener. getData() drives Start, then
 * Complete or Error, on the main thread. A body that fails to parse as a ResultViewModle goes
 * through Error just like a network failure, so it is resent while retries remain, and only the
 * last failure is logged at error level.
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
 * Posts the device information, session, user and push key when the application starts; the answer is only logged.
 */
public class AsyncStoreDeviceInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncStoreDeviceInfoService";
	private String _sessionID;
	private String _userID;
	private String _deviceToken;
	private String _pushKey;
	private String _versionCode;

	public AsyncStoreDeviceInfoService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String sessionID, String userID, String deviceToken, String pushKey, String versionCode) {
		super("/api/device/storeDeviceInfo.do", Server, app, user, device, clm_id, market_id, base_info);
		_sessionID = sessionID;
		_userID = userID;
		_deviceToken = deviceToken;
		_pushKey = pushKey;
		_versionCode = versionCode;
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
	}

	@Override
	public void Progress(httptaskresult result) {
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		ResultViewModle item;
		try {
			// The model is built only so that its returnCode can be logged below; nothing is
			// handed to a caller.
			item = new ResultViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		UleLog.debug(TAG, "returnCode " + item.returnCode);
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Every failed attempt logs "Error" at debug level. The error-level line is written once,
		// after retry() reports that no resend is left, and it carries the Message of the last
		// attempt.
		if (!retry()) {
			UleLog.error(TAG, result.Message);
		}
	}

	@Override
	protected String initPostParams() {
		// Fields go into the body in this fixed order as raw, unencoded text, and a null field is
		// sent as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("sessionID=").append(_sessionID).append("&");
		sb.append("userID=").append(_userID).append("&");
		sb.append("deviceToken=").append(_deviceToken).append("&");
		sb.append("pushKey=").append(_pushKey).append("&");
		sb.append("versionCode=").append(_versionCode).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

}
