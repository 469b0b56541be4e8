/*
 * Fetches the detail of one product listing by its listId from the itemsByListId endpoint and
 * parses the JSON reply into a ProductViewModle for the listener. The base class drives the
 * request: it reads the body from initPostParams and calls back through Start, Complete and Error.
 * Complete turns any parse failure into an Error, and Error reports Failure only when retry()
 * returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.ProductViewModle;

import org.json.JSONObject;

/**
 * 按listId取商品详情：单品、颜色、规格和价格。
 */
public class AsyncShoppingItemsByListIdService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingItemsByListIdService";
	public interface ItemsByListIdServiceLinstener {
		public void Success(httptaskresult result, ProductViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Optional; while no listener is set, results are only logged.
	 */
	protected ItemsByListIdServiceLinstener serviceLinstener;
	private String _listId;

	public AsyncShoppingItemsByListIdService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String listId) {
		super("/api/mobile/itemsByListId.do", Server, app, user, device, clm_id, market_id, base_info);
		_listId = listId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is held back for as long as retry() returns true.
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
		ProductViewModle item = null;
		try {
			// Any exception from the cast, the parse or the model constructor is passed to Error
			// with its message, so the caller sees Failure and never a Success carrying a null
			// item.
			item = new ProductViewModle(new JSONObject((String) result.Response));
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
		// The listId is appended as given, e.g. listId=123, followed by the base-class ids.
		sb.append("listId=").append(_listId).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Everything goes in the POST body.
		return "";
	}

	public void setItemsByListIdServiceLinstener(ItemsByListIdServiceLinstener l) {
		serviceLinstener = l;
	}
}
