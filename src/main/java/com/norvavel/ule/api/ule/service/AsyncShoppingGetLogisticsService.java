/*
 * Requests the tracking records of one package for a user and hands a LogisticsViewModle to a
 * listener. The base class runs the request and calls Start, Complete or Error. Complete parses
 * the response text and diverts to Error, with the exception message set, when parsing fails.
 * Error raises Failure only after retry() declines. The user id and package id from the
 * constructor are posted with the channel fields as a URL-encoded form.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.LogisticsViewModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the tracking records of a package of the user's orders.
 */
public class AsyncShoppingGetLogisticsService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingGetLogisticsService";
	public interface GetLogisticsServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, LogisticsViewModle item);
		public void Failure(httptaskresult result);
	}
	protected GetLogisticsServiceLinstener serviceLinstener;
	/**
	 * First form field, userID.
	 */
	private String _userID;
	/**
	 * Second form field, packageId.
	 */
	private String _packageId;

	public AsyncShoppingGetLogisticsService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String packageId) {
		super("/api/order/getLogistics.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_packageId = packageId;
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
		// Not initialised: the catch returns, so item is assigned before Success uses it.
		LogisticsViewModle item;
		try {
			// On any exception here, the message goes into result.Message and Error decides
			// between a retry and Failure. Success is skipped.
			item = new LogisticsViewModle(new JSONObject((String) result.Response));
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
		// retry() runs whether or not a listener exists. Failure is raised only when it returns
		// false.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Five pairs make ten entries. Every even index is a name followed by its value, so adding
		// a field means adding both entries.
		String[] kv = { "userID", _userID, "packageId", _packageId, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each value is passed through String.valueOf, so null becomes the text null, then
				// URL-encoded as UTF-8. A package id such as A 1 is sent as A+1. Pairs are joined
				// with &.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// On an exception the partial body built so far is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// No query parameters are produced.
		return "";
	}

	public void setGetLogisticsServiceLinstener(GetLogisticsServiceLinstener l) {
		serviceLinstener = l;
	}

}
