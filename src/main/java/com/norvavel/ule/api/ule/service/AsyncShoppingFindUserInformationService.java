/*
 * Looks up the customer manager record for a mobile number and delivers it to a listener.
 * BaseAsyncService drives the request and calls Start, Complete and Error in turn. Complete builds
 * a FindUserInformationModle from the response JSON. On a parse failure it stores the exception
 * message in the result and falls through to Error. Error tries retry() before raising Failure.
 * initPostParams supplies the encoded form body from the mobile number and the three channel
 * fields given to the constructor.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.FindUserInformationModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fetches the customer manager bound to a user's mobile number.
 */
public class AsyncShoppingFindUserInformationService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingFindUserInformationService";
	/**
	 * The only request-specific field; the other three form values come from the base class.
	 */
	private String userMobile;

	public interface FindUserInformationServiceListener {
		public void Success(httptaskresult result, FindUserInformationModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * Set through setOnFindUserInformationServiceListener. When it is null, events are ignored
	 * rather than failing.
	 */
	protected FindUserInformationServiceListener serviceLinstener;

	public AsyncShoppingFindUserInformationService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String userMobile) {
		super(ConstData.API_URL_findUserInformation, Server, app, user, device, clm_id, market_id, base_info);
		this.userMobile = userMobile;
	}

	public void setOnFindUserInformationServiceListener(FindUserInformationServiceListener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Because !retry() comes first in the condition, a retry is attempted even with no
		// listener. Failure fires only when retry() reports false.
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Start(httptaskresult result) {
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
	}

	@Override
	public void Complete(httptaskresult result) {
		FindUserInformationModle item = null;
		try {
			// The cast and the JSON parse both throw on an unexpected response. Either way control
			// moves to Error with the exception message in result.Message, and the method returns
			// before Success.
			item = new FindUserInformationModle(new JSONObject((String) result.Response));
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
	protected String initPostParams() {
		String[] kv = { "userMobile", userMobile, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			// Joins name=value pairs with &. Each value is UTF-8 URL-encoded, and a null value
			// becomes null. For example, four pairs give
			// userMobile=…&clmID=…&marketID=…&baseInfo=…. Names and values must alternate, since
			// kv[i + 1] is read for every even i.
			for (int i = 0; i < kv.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// A failure part-way leaves the body holding only the pairs already appended.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Returns no query parameters.
		return "";
	}
}
