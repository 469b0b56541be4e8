/*
 * Fetches the activity groups of the given sections and gives them to a listener as an
 * IndexActivitiesViewModle. The constructor stores the section keys, the paging values and the
 * version. initPostParams sends these before the inherited clmID, marketID and baseInfo. Complete
 * turns the response text into JSON and then into the model. A parse failure is routed through
 * Error, where Failure is called only once retry() returns false. Start is forwarded unchanged,
 * and Progress only logs.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.IndexActivitiesViewModle;

import org.json.JSONObject;

/**
 * 取活动栏（sectionKeys）的活动组；startIndex、pageSize为空时取全部。
 */
public class AsyncShoppingActivitiesIndexService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingActivitiesIndexService";
	public interface IndexActivityServiceListener {
		public void Success(httptaskresult result, IndexActivitiesViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Stays null until setIndexActivityServiceListener is called; until then, each callback
	 * returns without notifying anyone.
	 */
	protected IndexActivityServiceListener serviceLinstener;
	private String sectionKeys;
	/**
	 * Kept as a String and sent as is; a null here is appended as the text null, not left out.
	 */
	private String startIndex;
	private String pageSize;
	private String version;

	public AsyncShoppingActivitiesIndexService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String section_keys, String start_index,
			String page_size, String version) {
		super(ConstData.API_URL_activitiesIndex, Server, app, user, device, clm_id, market_id, base_info);
		sectionKeys = section_keys;
		startIndex = start_index;
		pageSize = page_size;
		this.version = version;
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
		IndexActivitiesViewModle item;
		try {
			// Any exception, whether from the cast or from bad JSON, stores its message in
			// result.Message and goes to Error, so Success never sees a partial model.
			item = new IndexActivitiesViewModle(new JSONObject((String) result.Response));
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
		// Keys are written in a fixed order and values are not encoded. With sectionKeys s1,
		// startIndex 0 and pageSize 10, the body begins
		// sectionKeys=s1&startIndex=0&pageSize=10&version=...
		sb.append("sectionKeys=").append(sectionKeys).append("&");
		sb.append("startIndex=").append(startIndex).append("&");
		sb.append("pageSize=").append(pageSize).append("&");
		sb.append("version=").append(version).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// All parameters are carried in the body, so the query part is empty.
		return "";
	}

	public void setIndexActivityServiceListener(IndexActivityServiceListener l) {
		serviceLinstener = l;
	}
}
