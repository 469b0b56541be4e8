/*
 * Posts an area code and a payment kind with the shared clmID, marketID and baseInfo values, and
 * parses the JSON reply into a LifeServiceViewModle. The base class drives Start, Complete and
 * Error. Parse failures in Complete are passed to Error, which reports Failure only when retry()
 * returns false. Without a listener the results go nowhere.
 */
package com.norvavel.ule.api.life.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.LifeServiceViewModle;

import org.json.JSONObject;

/**
 * Lists the companies of an area that take a kind of payment.
 */
public class AsyncGetPayLifeService extends BaseAsyncService {

	private static final String TAG = "AsyncGetPayLifeService";
	/** 地区编码 */
	private String areaCode;
	/** 缴费种类 */
	private String subType;

	protected GetPayLifeServiceLinstener serviceLinstener;

	public interface GetPayLifeServiceLinstener {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, LifeServiceViewModle item);
	}

	public AsyncGetPayLifeService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String area_code, String sub_type) {
		// areaCode and subType are stored as given; nothing here checks them for null or empty, so
		// they reach the post string unchanged.
		super("/api/lifecost/getPayLife.do", Server, app, user, device, clm_id, market_id, base_info);
		areaCode = area_code;
		subType = sub_type;
	}

	public void setGetPayLifeServiceLinstener(GetPayLifeServiceLinstener l) {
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
		LifeServiceViewModle item = null;
		try {
			// Any exception from the cast, the JSON parse or the model constructor ends in Error
			// with the exception message, not in Success.
			item = new LifeServiceViewModle(new JSONObject((String) result.Response));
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
		// The order is areaCode, subType, then the shared three; for area 310 and kind W the body
		// starts areaCode=310&subType=W&clmID=.
		sb.append("areaCode=").append(areaCode).append("&");
		sb.append("subType=").append(subType).append("&");
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Adds no query parameters.
		return "";
	}
}
