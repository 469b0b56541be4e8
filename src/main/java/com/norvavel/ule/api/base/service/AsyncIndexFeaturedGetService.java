/*
 * Posts a section key, together with the shared clmID, marketID and baseInfo, to
 * indexFeaturedGet.do. BaseAsyncService.getData() runs the post on the pool and calls Start, then
 * Complete or Error, on the main thread. Complete parses the body into an IndexFeatureInfo for the
 * listener's Success. A body that does not parse goes into Error instead, and Error resends while
 * retry() has resends left before it calls Failure.
 */
package com.norvavel.ule.api.base.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;

import org.json.JSONObject;

/**
 * Gets the entries of one featured section, e.g. the banners of the life payment page.
 */
public class AsyncIndexFeaturedGetService extends BaseAsyncService {

	private static final String TAG = "AsyncIndexFeaturedGetService";
	/** 栏目 */
	private String sectionKeys;

	protected IndexFeaturedGetServiceLinstener serviceLinstener;

	public interface IndexFeaturedGetServiceLinstener {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, IndexFeatureInfo item);
	}

	public AsyncIndexFeaturedGetService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String section_keys) {
		super("/api/mobile/indexFeaturedGet.do", Server, app, user, device, clm_id, market_id, base_info);
		sectionKeys = section_keys;
	}

	public void setIndexFeaturedGetServiceLinstener(IndexFeaturedGetServiceLinstener l) {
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
		IndexFeatureInfo item = null;
		try {
			// Response is cast to String. If the answer were an image, Response would hold a
			// Bitmap, the cast would throw, and the request would take the Error path like any
			// parse failure.
			item = new IndexFeatureInfo(new JSONObject((String) result.Response));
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
		// retry() is evaluated first, so a resend is scheduled even when no listener is set.
		// Failure fires only once the resends are spent (two by default).
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// These values are appended as raw text and not passed through encode(). A null section
		// key is sent as the text "null".
		sb.append("sectionKeys=").append(sectionKeys).append("&");
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
}
