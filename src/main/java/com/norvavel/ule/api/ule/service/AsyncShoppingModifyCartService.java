/*
 * Changes one cart entry, giving the list, item, count, session, user and store, by a POST to the
 * path in ConstData.API_URL_modifyCart. The JSON reply is read into a ResultViewModle. The base
 * class calls Start, Complete or Error. Complete either reports Success or passes a parse failure
 * to Error. Error resends after a delay while retries remain and otherwise reports Failure. Unlike
 * its sibling services, this class logs only in Error.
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

public class AsyncShoppingModifyCartService extends BaseAsyncService {
	
	private static final String TAG = "AsyncShoppingModifyCartService";
	public interface ModifyCartServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected ModifyCartServiceLinstener serviceLinstener;
	/**
	 * All of these are strings stored as given and later appended without encode. The session and
	 * user ids come from the constructor arguments, not from the UserInfo handed to the base
	 * class.
	 */
	private String _listId;
	private String _itemId;
	private String _itemCount;
	private String _sessionId;
	private String _userID;
	private String _storeId;

	public AsyncShoppingModifyCartService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info,String list_id,
			String item_id,String item_count,String session_id,String user_id,String storeId) {
		super(ConstData.API_URL_modifyCart, Server, app, user, device, clm_id, market_id, base_info);
		_listId = list_id;
		_itemId = item_id;
		_itemCount = item_count;
		_sessionId = session_id;
		_userID = user_id;
		_storeId = storeId;
	}
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each failure with _retryAble set and _count positive uses up one retry. For example,
		// with _count at 1, one resend is posted after _delay milliseconds and the next failure
		// reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally lets the one-shot timer thread end even when
						// getHttpTaskHandler or sendMessage throws.
						timer.cancel();
					}
				}

			}, _delay);
		} else {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
		
	}

	@Override
	public void Start(httptaskresult result) {
		if (null != serviceLinstener) {
			serviceLinstener.Start(result);
		}
	}
	
	/**
	 * Progress has no effect here; only Start, Success and Failure reach the listener.
	 */
	@Override
	public void Progress(httptaskresult result) {

	}
	
	@Override
	public void Complete(httptaskresult result) {
		ResultViewModle item = null;
		try {
			// A failure to cast, parse or build the model stores its message in result.Message and
			// goes through Error, so it uses up the same retries as a failed request.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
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
		// A null field becomes the text null in the body, since StringBuilder appends null
		// references that way.
		sb.append("listId=").append(_listId).append("&");
		sb.append("itemId=").append(_itemId).append("&");
		sb.append("itemCount=").append(_itemCount).append("&");
		sb.append("sessionId=").append(_sessionId).append("&");
		sb.append("userID=").append(_userID).append("&");
		sb.append("storeId=").append(_storeId).append("&");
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
	public void setModifyCartServiceLinstener(ModifyCartServiceLinstener l) {
		serviceLinstener = l;
		
	}

}
