/*
 * Posts a user id, the two chat party ids, a page index and a page size with the shared clmID,
 * marketID and baseInfo values, and parses the JSON reply into a ChatRecordViewModle. The base
 * class calls Start, Progress, Complete and Error. Progress only logs, parse failures in Complete
 * go to Error, and Error reports Failure only once retry() returns false. With no listener set,
 * every result is dropped.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.ChatRecordViewModle;

import org.json.JSONObject;

/**
 * 取用户与客服的聊天记录（分页，最新的在前）。
 */
public class AsyncGetChatRecordService extends BaseAsyncService {

	private static final String TAG = "AsyncGetChatRecordService";
	public interface ShoppingGetChatRecordsServiceListener {
		public void Success(httptaskresult result, ChatRecordViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Null until setShoppingGetChatRecordsServiceListener runs.
	 */
	protected ShoppingGetChatRecordsServiceListener serviceLinstener;
	private String _userID;
	private String _withJid;
	private String _ownerJid;
	/**
	 * Page index and size are kept as text and sent unchanged. No range check happens here, so
	 * what 0 or a negative value means is left to the server.
	 */
	private String _pageIndex;
	private String _pageSize;

	public AsyncGetChatRecordService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String userID,
			String withJid, String ownerJid, String pageIndex, String pageSize) {
		super("/api/chat/getChatRecords.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_withJid = withJid;
		_ownerJid = ownerJid;
		_pageIndex = pageIndex;
		_pageSize = pageSize;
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
		ChatRecordViewModle item = null;
		try {
			// A reply that fails to parse ends in Error, carrying the exception message.
			item = new ChatRecordViewModle(new JSONObject((String) result.Response));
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
		// Eight pairs in this order; with pageIndex 2 and pageSize 20 the middle reads
		// pageIndex=2&pageSize=20&, and values are unencoded.
		sb.append("userID=").append(_userID).append("&");
		sb.append("withJid=").append(_withJid).append("&");
		sb.append("ownerJid=").append(_ownerJid).append("&");
		sb.append("pageIndex=").append(_pageIndex).append("&");
		sb.append("pageSize=").append(_pageSize).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setShoppingGetChatRecordsServiceListener(ShoppingGetChatRecordsServiceListener l) {
		serviceLinstener = l;
	}
}
