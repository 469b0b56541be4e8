/*
 * Posts a request that puts an item into a cart identified by list, session and user values, then
 * reports the parsed reply to the registered listener. Request errors and parse errors share one
 * path. Error resends through the task handler while _retryAble holds and _count remains, and
 * calls Failure only once retries are off or used up.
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

/**
 * Adds an item to the cart. The list, item, count, session and user values are sent exactly as
 * passed to the constructor, the track value URL-encoded.
 */
public class AsyncShoppingAddCartService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingAddCartService"; 
	protected AddCartServiceLinstener serviceLinstener;
	
	public interface AddCartServiceLinstener {
		void Start(httptaskresult result);
		void Success(httptaskresult result,ResultViewModle item);
		void Failure(httptaskresult result);
	}

	/**
	 * _listId is public, unlike the other request fields, and is read only when initPostParams
	 * runs. A value changed on the instance before the body is built is the one sent.
	 */
	public String _listId;
	private String _itemId;
	private String _itemCount;
	private String _sessionId;
	private String _userID;
	private String _itemTrack;
	
	public AsyncShoppingAddCartService(String Server, AppInfo app, UserInfo user, DeviceInfo device,String clm_id,String market_id,String base_info,String list_id,String item_id,String item_count,String session_id,String user_id,String item_track) 			  {
		super(ConstData.API_URL_addCart, Server, app, user,device,clm_id,market_id,base_info);
		_listId = list_id;
		_itemId = item_id;
		_itemCount = item_count;
		_sessionId = session_id;
		_userID = user_id;
		_itemTrack = item_track;
	}
	/**
	 * A count of 1 gives one delayed resend; the next Error sees 0 and reports Failure with that
	 * call's result.
	 */
	@Override
	public void Error(httptaskresult result){
		UleLog.debug(TAG, "Error"); 
		if(_retryAble && _count > 0){
			_count --;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					timer.cancel();
					try{
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					}catch(Exception e){
						e.printStackTrace();
					}
				}}, _delay);
			return;
		}
		if (serviceLinstener != null)
		serviceLinstener.Failure(result);
	}
	@Override
	public void Start(httptaskresult result){
		UleLog.debug(TAG, "Start");
		if (serviceLinstener != null)
		serviceLinstener.Start(result);
	}
	@Override
	public void Progress(httptaskresult result){
		UleLog.debug(TAG, "Progress");
	}
	/**
	 * Success fires only after the body parses. The cast, the JSON parse and ResultViewModle can
	 * each throw, and all three land in Error with result.Message set to the exception message.
	 */
	@Override
	public void Complete(httptaskresult result){
		UleLog.debug(TAG, "Complete");
		ResultViewModle item;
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
		serviceLinstener.Success(result,item);
	}
	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// The ids and count are joined in this fixed order without checks, so an empty count is
		// sent as itemCount= with no value.
		sb.append("listId=").append(_listId);
		sb.append("&itemId=").append(_itemId);
		sb.append("&itemCount=").append(_itemCount);
		sb.append("&sessionId=").append(_sessionId);
		sb.append("&userID=").append(_userID);
		sb.append("&itemTrack=").append(encode(_itemTrack));
		sb.append("&clmID=").append(clmID);
		sb.append("&marketID=").append(marketID);
		sb.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}
	@Override
	protected String initQueryParams() {
		// Returns an empty string: this service adds nothing to the query.
		return "";
	}
	public void setAddCartServiceLinstener(AddCartServiceLinstener l) {
		serviceLinstener = l;
	}
}
