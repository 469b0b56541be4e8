/*
 * Requests one page of products in a category from the itemsByCls endpoint, filtered by retail,
 * promotion, brand, tag, price range and several other options, and turns the JSON reply into a
 * ProductListViewModle. The constructor stores every filter, and the base class then builds the
 * request body through initPostParams and reports the request's progress through Start, Progress,
 * Complete and Error. Complete parses the reply and either hands the model to the listener's
 * Success or sends the failure through Error. Error reports Failure only once retry() returns
 * false. The listener is optional, and each callback is skipped while it is null.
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
 * 一个分类下的商品，按筛选条件和排序分页（start、end从1起，都含）。
 */
public class AsyncShoppingItemsByClsService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingItemsByClsService";

	/**
	 * Callbacks for the caller; Start and Failure pass only the raw result, while Success also
	 * passes the parsed list model.
	 */
	public interface ItemsByClsServiceLinstener {
		public void Success(httptaskresult result, ProductListViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * Null until setItemsByClsServiceLinstener is called, so a callback that fires before then is
	 * dropped after logging.
	 */
	protected ItemsByClsServiceLinstener serviceLinstener;
	private String _retailId;
	private String _promotionId;
	private String _brandId;
	private String _tagId;
	private int _sort;
	private int _start;
	private int _end;
	private String _showType;
	private String _clientName;
	private String _proCityName;
	private String _priceStart;
	private String _priceEnd;
	private String _service;

	/**
	 * Stores the filters as given without checking them; sort, start and end are sent as plain
	 * integers and the rest as strings.
	 */
	public AsyncShoppingItemsByClsService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String retailId, String promotionId, String brandId,
			String tagId, int sort, int start, int end, String showType, String clientName,
			String proCityName, String priceStart, String priceEnd, String service) {
		super("/api/mobile/itemsByCls.do", Server, app, user, device, clm_id, market_id, base_info);
		_retailId = retailId;
		_promotionId = promotionId;
		_brandId = brandId;
		_tagId = tagId;
		_sort = sort;
		_start = start;
		_end = end;
		_showType = showType;
		_clientName = clientName;
		_proCityName = proCityName;
		_priceStart = priceStart;
		_priceEnd = priceEnd;
		_service = service;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A failed request is first offered to retry(), and the listener hears Failure only when
		// retry() returns false, so one request can reach this method more than once before
		// Failure fires.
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
			// The cast and the parse throw on a null, non-string or malformed response, and each
			// such exception becomes an Error with its message in result.Message. A bad reply
			// therefore takes the same retry path as a network failure, and the caller never gets
			// a Success with a null item.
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
		// Builds a form body of key=value pairs joined by &. String filters pass through encode,
		// and the page bounds are written as numbers, e.g. start=1&end=20 for the first twenty
		// items.
		StringBuilder sb = new StringBuilder();
		sb.append("retailId=").append(encode(_retailId)).append("&");
		sb.append("promotionId=").append(encode(_promotionId)).append("&");
		sb.append("brandId=").append(encode(_brandId)).append("&");
		sb.append("tagId=").append(encode(_tagId)).append("&");
		sb.append("sort=").append(_sort).append("&");
		sb.append("start=").append(_start).append("&");
		sb.append("end=").append(_end).append("&");
		sb.append("showType=").append(encode(_showType)).append("&");
		sb.append("clientName=").append(encode(_clientName)).append("&");
		sb.append("proCityName=").append(encode(_proCityName)).append("&");
		sb.append("priceStart=").append(encode(_priceStart)).append("&");
		sb.append("priceEnd=").append(encode(_priceEnd)).append("&");
		sb.append("service=").append(encode(_service)).append("&");
		// The shared ids from the base class go last, with no trailing &.
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Every parameter travels in the POST body, so the query string is empty.
		return "";
	}

	public void setItemsByClsServiceLinstener(ItemsByClsServiceLinstener l) {
		serviceLinstener = l;
	}
}
