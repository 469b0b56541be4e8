/*
 * Posts a user id, a session id and a listing id with the shared clmID, marketID and baseInfo
 * values, and parses the JSON reply into an IsCollectionModle. The base class calls Start,
 * Progress, Complete and Error. Progress only logs, Complete sends parse failures to Error, and
 * Error reports Failure only once retry() returns false. Callbacks are dropped while no listener
 * is set.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.IsCollectionModle;

import org.json.JSONObject;

/**
 * 是否已收藏某商品，以及它的收藏人气。
 */
public class AsyncFavoriteIsCollectionServer extends BaseAsyncService {

	private static final String TAG = "AsyncFavoriteIsCollectionServer";
	public interface FavoriteIsCollectionLinstener {
		public void Success(httptaskresult result, IsCollectionModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected FavoriteIsCollectionLinstener serviceLinstener;
	/**
	 * These go out under the keys usrId, sessionId and listId, spelled differently from the userID
	 * key the other services here use.
	 */
	private String _usrId;
	private String _sessionId;
	private String _listId;

	public AsyncFavoriteIsCollectionServer(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String usrId, String sessionId, String listId) {
		super("/api/mobile/favoriteIsCollection.do", Server, app, user, device, clm_id, market_id, base_info);
		_usrId = usrId;
		_sessionId = sessionId;
		_listId = listId;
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
		IsCollectionModle item = null;
		try {
			// Any exception from the cast, the parse or the model constructor puts its message on
			// result.Message and goes to Error instead of Success.
			item = new IsCollectionModle(new JSONObject((String) result.Response));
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
		// Six pairs, with & between each; for usrId 7, sessionId s1 and listId 99 the body begins
		// usrId=7&sessionId=s1&listId=99&clmID=.
		sb.append("usrId=").append(_usrId).append("&");
		sb.append("sessionId=").append(_sessionId).append("&");
		sb.append("listId=").append(_listId).append("&");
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
	 * Its name differs from the listener type's name; calling it again replaces the previous
	 * listener.
	 */
	public void setCollectionLinstener(FavoriteIsCollectionLinstener l) {
		serviceLinstener = l;
	}
}
