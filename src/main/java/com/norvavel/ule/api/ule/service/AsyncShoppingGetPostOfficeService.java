/*
 * Lists post offices around a point and hands a PostOfficeModle to a listener. The constructor
 * keeps latitude, longitude and range as strings. initPostParams sends them unchanged ahead of the
 * channel fields. The base class calls Start, then Complete or Error. Complete parses the JSON and
 * routes a parse failure to Error with the message set. Error passes the result to Failure once
 * retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.PostOfficeModle;

import org.json.JSONObject;

/**
 * Lists the post offices within range kilometres of a place (lat, lng), nearest first.
 */
public class AsyncShoppingGetPostOfficeService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingGetPostOfficeService";
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;
	/** 范围（公里） */
	private String range;

	/**
	 * Despite its type name this is the listener. It is set through setGetPostOfficeService, and
	 * each callback checks it for null.
	 */
	protected GetPostOfficeService serviceLinstener;

	public interface GetPostOfficeService {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, PostOfficeModle item);
	}

	public AsyncShoppingGetPostOfficeService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String lat, String lng, String range) {
		super("/api/mobile/getPostOffice.do", Server, app, user, device, clm_id, market_id, base_info);
		this.lat = lat;
		this.lng = lng;
		this.range = range;
	}

	/**
	 * Replaces the listener; null silences every callback.
	 */
	public void setGetPostOfficeService(GetPostOfficeService l) {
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
		PostOfficeModle item = null;
		try {
			// The cast to String and the JSON parsing throw on an unexpected response. The catch
			// fills result.Message and calls Error instead of Success.
			item = new PostOfficeModle(new JSONObject((String) result.Response));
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
		// retry() is evaluated first, so it runs on each error even without a listener. Failure is
		// raised only when it returns false.
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values are appended as they are, with no URL encoding, and null becomes the text null.
		// For example, lat 31.2, lng 121.5 and range 5 give lat=31.2&lng=121.5&range=5& before the
		// channel fields.
		sb.append("lat=").append(lat).append("&");
		sb.append("lng=").append(lng).append("&");
		sb.append("range=").append(range).append("&");
		// The channel fields are chained on one line, and the last has no trailing &.
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Empty, so the query part carries nothing.
		return "";
	}
}
