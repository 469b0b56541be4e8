/*
 * Sends the user, item, listing and activity code to the share endpoint and reports the parsed
 * ResultViewModle to an optional listener. The base class calls Start and Progress, then Complete
 * or Error. Complete hands a body it cannot parse to Error. Error tells the listener Failure only
 * after retry() returns false, so a retried request stays silent to the caller.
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
 * 记下用户已分享秒杀商品（先分享后购买的活动）。
 */
public class AsyncShoppingShareItemService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingShareItemService";
	/**
	 * Start fires before the request, Success fires only after the body parses, and Failure fires
	 * only when no retry is made.
	 */
	public interface ShareItemServiceListener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Set by setShareItemServiceListener. It may stay null, and every callback checks it before
	 * use.
	 */
	protected ShareItemServiceListener serviceLinstener;
	private String _userId;
	private String _itemId;
	private String _listingId;
	private String _activityCode;

	public AsyncShoppingShareItemService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String userId, String itemId, String listingId, String activityCode) {
		super("/secKill/shareItem", Server, app, user, device, clm_id, market_id, base_info);
		_userId = userId;
		_itemId = itemId;
		_listingId = listingId;
		_activityCode = activityCode;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() is asked first. Failure is raised only when it returns false and a listener is
		// present.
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
			// Cast, JSON and model errors all end up here and go through Error with their message
			// in result.Message.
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
		// Pairs are joined as name=value with & between them, in a fixed order, and values are
		// appended unencoded, so a null value is sent as "null". For example, userId 7 and itemId
		// 9 give "userId=7&itemId=9&…". The last pair, baseInfo, has no trailing &.
		StringBuilder sb = new StringBuilder();
		sb.append("userId=").append(_userId).append("&");
		sb.append("itemId=").append(_itemId).append("&");
		sb.append("listingId=").append(_listingId).append("&");
		sb.append("activityCode=").append(_activityCode).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setShareItemServiceListener(ShareItemServiceListener l) {
		serviceLinstener = l;
	}
}
