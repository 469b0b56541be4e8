/*
 * Uploads the push token, push switch, user, UUID, device type and version code along with the
 * shared clm, market and base fields. No caller listener exists, so nothing is handed back. Start
 * only logs. Complete parses the body and logs its returnCode, and a body that fails to parse goes
 * to Error. Error logs result.Message at error level once retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import org.json.JSONObject;

/**
 * Posts the push token, push switch, user and UUID of this device; the answer is only logged.
 */
public class AsyncShoppingStoreDeviceInfoService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingStoreDeviceInfoService";
	/**
	 * These six values are stored as given and read only by initPostParams; none of them is
	 * checked.
	 */
	private String _deviceToken;
	private String _push;
	private String _userID;
	private String _UUID;
	private String _deviceType;
	private String _versionCode;

	public AsyncShoppingStoreDeviceInfoService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String deviceToken, String push, String userID, String UUID, String deviceType, String versionCode) {
		super("/api/device/shoppingStoreDeviceInfo.do", Server, app, user, device, clm_id, market_id, base_info);
		_deviceToken = deviceToken;
		_push = push;
		_userID = userID;
		_UUID = UUID;
		_deviceType = deviceType;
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
			// Any cast, JSON or model error is routed to Error, carrying its message in
			// result.Message.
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
		// When retry() declines, the failure is written to the error log. No other code is told
		// about it.
		if (!retry()) {
			UleLog.error(TAG, result.Message);
		}
	}

	@Override
	protected String initPostParams() {
		// Pairs are joined with & in a fixed order, and values are appended unencoded, with null
		// sent as "null". For example, push "1" and UUID "u" give "…push=1&userID=…&UUID=u&…".
		// Only baseInfo ends without &.
		StringBuilder sb = new StringBuilder();
		sb.append("deviceToken=").append(_deviceToken).append("&");
		sb.append("push=").append(_push).append("&");
		sb.append("userID=").append(_userID).append("&");
		sb.append("UUID=").append(_UUID).append("&");
		sb.append("deviceType=").append(_deviceType).append("&");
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
