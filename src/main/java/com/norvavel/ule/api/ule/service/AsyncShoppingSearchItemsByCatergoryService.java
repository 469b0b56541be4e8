/*
 * Fetches one range of a store's items, sorted by a given type, and passes the parsed
 * ProductListViewModle to a listener. The four stored strings and the shared clmID, marketID and
 * baseInfo are joined into the POST body without URL encoding. The base class drives Start,
 * Progress, Complete and Error; Progress only logs. A reply that will not parse goes to Error, and
 * Error calls Failure only after retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;

import org.json.JSONObject;

/**
 * 店铺的商品，按 sortType 排序（14 为热销）取 start 至 end。
 */
public class AsyncShoppingSearchItemsByCatergoryService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingSearchItemsByCatergoryService";
	public interface SearchItemsByCatergoryServiceLinstener {
		public void Success(httptaskresult result, ProductListViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected SearchItemsByCatergoryServiceLinstener serviceLinstener;
	/**
	 * These four values are kept as strings and written into the body exactly as given.
	 */
	private String _storeId;
	private String _start;
	private String _end;
	private String _sortType;

	public AsyncShoppingSearchItemsByCatergoryService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String storeId, String start, String end, String sortType) {
		// The endpoint path is fixed here; initQueryParams adds nothing to the URL.
		super("/api/mobile/searchItemsByCatergory.do", Server, app, user, device, clm_id, market_id, base_info);
		_storeId = storeId;
		_start = start;
		_end = end;
		_sortType = sortType;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// When retry() returns true, nothing is reported, because a further attempt follows.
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
		ProductListViewModle item = null;
		try {
			// A body that is not a String, or is not a JSON object, throws here and takes the
			// error path.
			item = new ProductListViewModle(new JSONObject((String) result.Response));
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
		// Values are appended raw, so any '&' or '=' inside them would split or change the
		// parameters; a null value is appended as null.
		sb.append("storeId=").append(_storeId).append("&");
		sb.append("start=").append(_start).append("&");
		sb.append("end=").append(_end).append("&");
		sb.append("sortType=").append(_sortType).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		// baseInfo is the last pair, so no ampersand follows it; storeId=5, start=0, end=19 and
		// sortType=14 give storeId=5&start=0&end=19&sortType=14&clmID=...
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * The setter's name does not match the listener type it takes; it is the only way to set the
	 * listener.
	 */
	public void setItemByStoreServiceLinstener(SearchItemsByCatergoryServiceLinstener l) {
		serviceLinstener = l;
	}
}
