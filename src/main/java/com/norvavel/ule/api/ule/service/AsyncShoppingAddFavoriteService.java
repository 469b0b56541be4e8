/*
 * Adds an item to the user's favorites by posting the user, list, item and session values with the
 * column, market and base-info values. Complete parses the reply into a ResultViewModle for
 * Success and sends parse failures to Error. Error resends through the task handler after _delay
 * while _retryAble holds and _count is above zero, and calls Failure otherwise.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingAddFavoriteService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingAddFavoriteService";
	private String _usrId;
	private String _listId;
	private String _itemId;
	private String _sessionId;
	public interface AddFavoriteServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, ResultViewModle item);

		void Failure(httptaskresult result);
	}
	protected AddFavoriteServiceLinstener serviceLinstener;

	public AsyncShoppingAddFavoriteService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String usr_id, String api_list_id,
			String api_item_id, String api_session_id) {
		super(ConstData.API_URL_favoriteAdd, Server, app, user, device, clm_id,
				market_id, base_info);
		this._usrId = usr_id;
		this._listId = api_list_id;
		this._itemId = api_item_id;
		this._sessionId = api_session_id;
	}

	/**
	 * Each Error with retries left takes one from _count and returns without telling the listener.
	 * Once _count is 0, or retries are off, Failure receives the current result.
	 */
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer is cancelled in finally, so its thread is released whether or not
					// posting the resend message throws.
					try {
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						timer.cancel();
					}
				}
			}, _delay);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Failure(result);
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
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		ResultViewModle item;
		// A parse failure sets result.Message to the exception message before Error sees it, so
		// Failure, or a retry, carries that text.
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		// All values are joined as given, with no encode call. In this body clmID comes before
		// sessionId.
		StringBuilder sb = new StringBuilder();
		sb.append("usrId=").append(_usrId).append("&listId=").append(_listId)
				.append("&itemId=").append(_itemId).append("&clmID=")
				.append(clmID).append("&sessionId=").append(_sessionId)
				.append("&marketID=").append(marketID).append("&baseInfo=")
				.append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setAddFavoriteServiceLinstener(AddFavoriteServiceLinstener l) {
		serviceLinstener = l;
	}
}
