/*
 * Posts a cart deletion to "/api/cart/delCart.do" and passes the parsed ResultViewModle to an
 * optional listener. The constructor stores the listing and item ids, session id, user id, the
 * items list and the delete-all flag. initPostParams writes them with the inherited clmID,
 * marketID and baseInfo into a form body, and the base class calls Start, Progress, Complete and
 * Error. A reply that cannot be parsed is routed through Error, which reports Failure only once
 * retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import org.json.JSONObject;

/**
 * 从购物车删除商品：items 为逗号分隔的 "listId:shopId:itemId"，delAllFlag 为 "1" 时清空购物车。
 */
public class AsyncShoppingDelCartService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingDelCartService";
	public interface DelCartServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Optional. Each callback checks for null first.
	 */
	protected DelCartServiceLinstener serviceLinstener;
	private String _listId;
	private String _itemId;
	private String _sessionId;
	/**
	 * User id sent in the body, taken from the constructor rather than the inherited User.
	 */
	private String _userID;
	private String _items;
	private String _delAllFlag;

	public AsyncShoppingDelCartService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String listId, String itemId, String sessionId, String userID, String items, String delAllFlag) {
		super("/api/cart/delCart.do", Server, app, user, device, clm_id, market_id, base_info);
		_listId = listId;
		_itemId = itemId;
		_sessionId = sessionId;
		_userID = userID;
		_items = items;
		_delAllFlag = delAllFlag;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is withheld while retry() returns true.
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
		ResultViewModle item = null;
		try {
			// Parse errors, including a non-String Response, become an Error with the exception
			// text in result.Message.
			item = new ResultViewModle(new JSONObject((String) result.Response));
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
		// No value here goes through any encoding, including clmID, marketID and baseInfo. Each
		// one is appended as given and a null is written as "null". Callers must pass text without
		// '&' or '=', or the body splits differently. For example, items "1:2:3,4:5:6" is sent
		// literally as "items=1:2:3,4:5:6".
		sb.append("listId=").append(_listId).append("&");
		sb.append("itemId=").append(_itemId).append("&");
		sb.append("sessionId=").append(_sessionId).append("&");
		sb.append("userID=").append(_userID).append("&");
		sb.append("items=").append(_items).append("&");
		sb.append("delAllFlag=").append(_delAllFlag).append("&");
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
	 * Replaces any earlier listener.
	 */
	public void setDelCartServiceLinstener(DelCartServiceLinstener l) {
		serviceLinstener = l;
	}
}
