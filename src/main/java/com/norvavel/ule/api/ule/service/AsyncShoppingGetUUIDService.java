/*
 * Requests the device UUID and delivers the parsed uleUUIDView to a listener. The base class calls
 * Start, then Complete or Error. Complete turns the response text into the view. A parse failure
 * becomes an Error call with the message set. Error gives up to Failure only once retry() returns
 * false. The client type is the only request-specific field; it is posted ahead of the channel
 * fields.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.uleUUIDView;

import org.json.JSONObject;

/**
 * Asks the server for the UUID of this device and hands the parsed answer to the listener.
 */
public class AsyncShoppingGetUUIDService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingGetUUIDService";
	public interface GetUUIDLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, uleUUIDView item);
		public void Failure(httptaskresult result);
	}
	protected GetUUIDLinstener serviceLinstener;
	/**
	 * Sent as the clientType form field.
	 */
	private String _clientType;

	/**
	 * The parameter order differs from the sibling services: base_info comes before client_type,
	 * and clm_id and market_id come last. The super call reorders them, so callers must follow
	 * this signature.
	 */
	public AsyncShoppingGetUUIDService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String base_info, String client_type, String clm_id, String market_id) {
		super("/api/device/getUUID.do", Server, app, user, device, clm_id, market_id, base_info);
		_clientType = client_type;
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
		uleUUIDView item;
		try {
			// Exceptions from the cast, the JSON text or the view constructor are caught. The
			// message goes into result.Message and Error runs instead of Success.
			item = new uleUUIDView(new JSONObject((String) result.Response));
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
		// retry() is always tried first. The listener hears Failure only when it returns false.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values are appended without URL encoding; a null client type becomes the text null.
		// Fields are separated by &, and baseInfo comes last without one.
		sb.append("clientType=").append(_clientType).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Returns empty; every field is posted in the body.
		return "";
	}

	public void setGetUUIDLinstener(GetUUIDLinstener l) {
		serviceLinstener = l;
	}

}
