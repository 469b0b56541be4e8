/*
 * Posts the payment kind together with the shared clmID, marketID and baseInfo values, then turns
 * the JSON reply into a LifeAreaViewModle for the listener. The base class calls Start, Complete
 * and Error. Complete reroutes to Error when the body cannot be parsed, and Error hands Failure to
 * the listener only once retry() returns false. While no listener is set, every callback is
 * dropped.
 */
package com.norvavel.ule.api.life.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.LifeAreaViewModle;

import org.json.JSONObject;

/**
 * Lists the areas where a kind of payment (subType, e.g. "1101" water) is open.
 */
public class AsyncGetPayLifeAreaServiceNew extends BaseAsyncService {

	private static final String TAG = "AsyncGetPayLifeAreaServiceNew";
	/** 缴费种类 */
	private String subType;

	/**
	 * Null until setGetPayLifeAreaServiceLinstener runs; each callback checks it first.
	 */
	protected GetPayLifeAreaServiceLinstenerNew serviceLinstener;

	public interface GetPayLifeAreaServiceLinstenerNew {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, LifeAreaViewModle item);
	}

	public AsyncGetPayLifeAreaServiceNew(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String sub_type) {
		super("/api/lifecost/getPayLifeAreaNew.do", Server, app, user, device, clm_id, market_id, base_info);
		subType = sub_type;
	}

	public void setGetPayLifeAreaServiceLinstener(GetPayLifeAreaServiceLinstenerNew l) {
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
		LifeAreaViewModle item = null;
		try {
			// A reply that is not a String, or not a JSON object, throws here; its message
			// replaces result.Message so Failure can show why.
			item = new LifeAreaViewModle(new JSONObject((String) result.Response));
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
		// Values go in unencoded and a null field becomes the text null; for subType W, clmID c,
		// marketID m and baseInfo b the body is subType=W&clmID=c&marketID=m&baseInfo=b.
		StringBuilder sb = new StringBuilder();
		sb.append("subType=").append(subType).append("&");
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
}
