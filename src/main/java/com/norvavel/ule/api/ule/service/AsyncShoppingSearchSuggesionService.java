/*
 * Fetches suggestions for a keyword that is still being typed, and passes the parsed
 * SearchSuggesion reply to one listener. Only the keyword is stored. initPostParams sends it
 * through the inherited encode, ahead of clmID, marketID and baseInfo, which are appended
 * unencoded. Complete parses the reply and turns a parsing failure into an Error call; Error
 * reports Failure only when retry() returns false, and Progress only logs.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.SearchSuggesion;

import org.json.JSONObject;

/**
 * 输入中的关键字的联想词和各自的商品数。
 */
public class AsyncShoppingSearchSuggesionService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingSearchSuggesionService";

	/**
	 * Success carries the parsed suggestions; Failure carries the raw result after the last retry.
	 */
	public interface SearchSuggesionServiceLinstener {
		public void Success(httptaskresult result, SearchSuggesion item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	protected SearchSuggesionServiceLinstener serviceLinstener;
	/**
	 * Set once in the constructor, so a new instance is needed for each change of keyword.
	 */
	private String _keyWords;

	public AsyncShoppingSearchSuggesionService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String keyWords) {
		super("/api/mobile/searchSuggestion.do", Server, app, user, device, clm_id, market_id, base_info);
		_keyWords = keyWords;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// No Failure is reported while retry() still returns true.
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
		SearchSuggesion item = null;
		try {
			// The body must be a String holding a JSON object; otherwise the catch below sends the
			// result to Error.
			item = new SearchSuggesion(new JSONObject((String) result.Response));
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
		// Only the keyword goes through encode, so text such as "a&b" cannot split the body.
		sb.append("keyWords=").append(encode(_keyWords)).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		// baseInfo closes the body with no trailing ampersand.
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setSearchSuggesionServiceLinstener(SearchSuggesionServiceLinstener l) {
		serviceLinstener = l;
	}
}
