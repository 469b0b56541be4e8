/*
 * Posts a listing id with the shared clmID, marketID and baseInfo values and parses the JSON reply
 * into a MidAutmnEventGoodDetailResultViewModel. Its path comes from a ConstData constant rather
 * than a literal. The base class calls Start, Progress, Complete and Error. Progress only logs,
 * parse failures go to Error, and Error reports Failure only once retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.MidAutmnEventGoodDetailResultViewModel;

import org.json.JSONObject;

/**
 * 取秒杀商品（listingId）的描述页地址。
 */
public class AsyncMidAutumnEventGoodDetailService extends BaseAsyncService {

	private static final String TAG = "AsyncMidAutumnEventGoodDetailService";
	public interface MidAutumnEventGetGoodDetailServiceLisenter {
		public void Success(httptaskresult result, MidAutmnEventGoodDetailResultViewModel item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Null until setMidAutumnEventGetGoodDetailServiceLinstener runs; each callback checks it.
	 */
	protected MidAutumnEventGetGoodDetailServiceLisenter serviceLinstener;
	private String listingId;

	public AsyncMidAutumnEventGoodDetailService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String listingId) {
		super(ConstData.API_URL_seckillGoodDetail, Server, app, user, device, clm_id, market_id, base_info);
		this.listingId = listingId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (!retry() && null != serviceLinstener) {
			serviceLinstener.Failure(result);
		}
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
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		// No initial value is needed: the catch returns, so item is always assigned when Success
		// is reached.
		MidAutmnEventGoodDetailResultViewModel item;
		try {
			item = new MidAutmnEventGoodDetailResultViewModel(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception message overwrites result.Message so Failure can tell why the reply
			// was rejected.
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// For listingId 123 and shared values c, m, b the body is
		// listingId=123&clmID=c&marketID=m&baseInfo=b, with values unencoded.
		sb.append("listingId=").append(listingId).append("&");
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
	 * Calling it again replaces the earlier listener.
	 */
	public void setMidAutumnEventGetGoodDetailServiceLinstener(MidAutumnEventGetGoodDetailServiceLisenter l) {
		serviceLinstener = l;
	}
}
