/*
 * Fetches one category with its subcategories and delivers a SubCategoryInfoViewModle to a
 * listener. BaseAsyncService calls Start, Progress, Complete and Error. Complete parses the JSON
 * response and turns a parse failure into a call to Error. Error tries retry() before telling the
 * listener Failure. The category id is posted together with the channel fields.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.SubCategoryInfoViewModle;

import org.json.JSONObject;

/**
 * 一个分类及其下级分类；分类id "0" 取一级分类。
 */
public class AsyncShoppingGetCategoryService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingGetCategoryService";

	public interface GetCategoryServiceLinstener {
		public void Success(httptaskresult result, SubCategoryInfoViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	protected GetCategoryServiceLinstener serviceLinstener;
	/**
	 * Sent unchanged as the categoryId form value.
	 */
	private String _categoryId;

	public AsyncShoppingGetCategoryService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String categoryId) {
		super("/api/mobile/getCategory.do", Server, app, user, device, clm_id, market_id, base_info);
		_categoryId = categoryId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() is called first on every error. Failure reaches the listener only when it
		// returns false.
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
		// Only logged; no progress reaches the listener.
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		SubCategoryInfoViewModle item = null;
		try {
			// A bad or non-String response throws here. The catch records the message in
			// result.Message and calls Error, so Success only ever receives a parsed item.
			item = new SubCategoryInfoViewModle(new JSONObject((String) result.Response));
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
		// Values are appended as they are, with no URL encoding, and a null field becomes the text
		// null. For example, categoryId 0 yields categoryId=0&clmID=…&marketID=…&baseInfo=….
		sb.append("categoryId=").append(_categoryId).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		// The last field has no trailing &.
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Empty; the body carries every parameter.
		return "";
	}

	/**
	 * A null listener makes all callbacks no-ops.
	 */
	public void setGetCategoryServiceLinstener(GetCategoryServiceLinstener l) {
		serviceLinstener = l;
	}
}
