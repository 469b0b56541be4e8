/*
 * Requests one store's score and hands it to a listener as a SearchStoreScoreModle. The
 * constructor keeps the store id, and initPostParams joins it with the inherited clmID, marketID
 * and baseInfo into a form body. Complete parses the response text as JSON and calls Success. Any
 * parse failure goes through Error, which calls Failure only when retry() returns false. Each
 * callback is skipped while no listener is set.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.SearchStoreScoreModle;

import org.json.JSONObject;

/**
 * 店铺的商品、服务、物流评分。
 */
public class AsyncSearchStoreScoreService extends BaseAsyncService {

	private static final String TAG = "AsyncSearchStoreScoreService";

	/**
	 * Callbacks for one request. Failure receives the same result object, whose Message may hold
	 * the text of a parse exception.
	 */
	public interface SearchStoreScoreLinstener {
		public void Success(httptaskresult result, SearchStoreScoreModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	protected SearchStoreScoreLinstener serviceLinstener;
	private String _storeId;

	public AsyncSearchStoreScoreService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String storeId) {
		super("/api/mobile/searchStoreScore.do", Server, app, user, device, clm_id, market_id, base_info);
		_storeId = storeId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() is asked first, so when it returns true this error is not reported to the
		// listener.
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
		SearchStoreScoreModle item = null;
		try {
			// Any exception here becomes an Error call instead of Success, for example a Response
			// that is not a String or is not valid JSON.
			item = new SearchStoreScoreModle(new JSONObject((String) result.Response));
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
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values are appended as they are, and a null one becomes the text null. For storeId 88,
		// clmID c, marketID m and baseInfo b, the body is
		// storeId=88&clmID=c&marketID=m&baseInfo=b, with no trailing ampersand.
		sb.append("storeId=").append(_storeId).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Every parameter travels in the body, so the query part is empty.
		return "";
	}

	public void setSearchStoreScoreLinstener(SearchStoreScoreLinstener l) {
		serviceLinstener = l;
	}
}
