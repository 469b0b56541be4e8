/*
 * Fetches a page of items in a section, chosen by a section key, from the listingIndexGet endpoint
 * and parses the reply into a ListingIndexViewModle. The section key is used twice: it is sent in
 * the body and also handed to the model constructor along with the parsed JSON. Paging values
 * arrive as strings and are passed through untouched. Parse failures in Complete go through Error,
 * which reports Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.ListingIndexViewModle;

import org.json.JSONObject;

/**
 * 按栏目key分页获取栏目下的商品。
 */
public class AsyncShoppingListingIndexGetService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingListingIndexGetService";
	public interface ListingIndexGetServiceLinstener {
		public void Success(httptaskresult result, ListingIndexViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Optional listener; callbacks are skipped while it is null.
	 */
	protected ListingIndexGetServiceLinstener serviceLinstener;
	private String _sectionKey;
	private String _type;
	/**
	 * Start index and page size are kept as strings that the caller formats, e.g. "1" and "20" are
	 * sent as startIndex=1&pageSize=20.
	 */
	private String _startIndex;
	private String _pageSize;

	public AsyncShoppingListingIndexGetService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info,
			String sectionKey, String type, String startIndex, String pageSize) {
		super("/api/mobile/listingIndexGet.do", Server, app, user, device, clm_id, market_id, base_info);
		_sectionKey = sectionKey;
		_type = type;
		_startIndex = startIndex;
		_pageSize = pageSize;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure reaches the listener only when retry() returns false.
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
		ListingIndexViewModle item = null;
		try {
			// The section key goes to the model together with the JSON, so the model is built for
			// this section. Any exception here becomes an Error with its message.
			item = new ListingIndexViewModle(new JSONObject((String) result.Response), _sectionKey);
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
		// Section key, type and paging values are appended as given, then the base-class ids,
		// joined by &.
		sb.append("sectionKey=").append(_sectionKey).append("&");
		sb.append("type=").append(_type).append("&");
		sb.append("startIndex=").append(_startIndex).append("&");
		sb.append("pageSize=").append(_pageSize).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Nothing goes in the query string.
		return "";
	}

	public void setListingIndexGetServiceLinstener(ListingIndexGetServiceLinstener l) {
		serviceLinstener = l;
	}
}
