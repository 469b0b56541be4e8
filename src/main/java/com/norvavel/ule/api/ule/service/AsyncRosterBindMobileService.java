/*
 * Binds a mobile number to a user by posting the user ID, number and validation code, plus the
 * column, market and base-info values, as a form string. Of the overridden callbacks, Complete
 * turns the reply body into a ResultViewModle for the listener's Success, and Error either
 * schedules a resend or reports Failure. Callbacks that fire before
 * setRosterBindMobileServiceLinstener is called, or while the listener is null, are only logged.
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

public class AsyncRosterBindMobileService extends BaseAsyncService {
	private static final String TAG = "AsyncRosterBindMobileService"; 
	private String userID;
	private String userMobile;
	private String mobileValidateCode;
	public interface RosterBindMobileServiceLinstener {
		void Start(httptaskresult result);
		void Success(httptaskresult result,ResultViewModle item);
		void Failure(httptaskresult result);
	}
	protected RosterBindMobileServiceLinstener serviceLinstener;	
	
	public AsyncRosterBindMobileService(String Server, AppInfo app, UserInfo user, DeviceInfo device,String clm_id,String market_id,String base_info,String userID,String userMobile,String mobileValidateCode)  {
		super(ConstData.API_URL_rosterBindMobile, Server, app, user,device,clm_id,market_id,base_info);
		this.userID = userID;
		this.userMobile = userMobile;
		this.mobileValidateCode = mobileValidateCode;
	}
	/**
	 * Retries while _retryAble is set and _count is above zero, taking one from _count per call.
	 * With _count at 2, the first two calls each schedule a resend; if each resend fails again,
	 * the third call reaches Failure. A retry returns early, so the listener hears nothing until
	 * retries are spent.
	 */
	@Override
	public void Error(httptaskresult result){
		UleLog.debug(TAG, "Error"); 
		if(_retryAble && _count > 0){
			_count --;
			// A new one-shot Timer is made for each retry and delays the resend by _delay;
			// cancelling it inside run lets its background thread end after the single task.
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
	@Override
	public void Complete(httptaskresult result){
		UleLog.debug(TAG, "Complete");
		ResultViewModle item;
		// Any failure here goes to Error with its message: a response that is not a String, text
		// that is not valid JSON, or JSON that ResultViewModle rejects. A bad body is therefore
		// retried the same way as a failed request.
		try {
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new ResultViewModle(jsn);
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
		sb.append("userID=").append(userID);
		sb.append("&userMobile=").append(userMobile);
		sb.append("&mobileValidateCode=").append(mobileValidateCode);
		sb.append("&clmID=").append(clmID);
		sb.append("&marketID=").append(marketID);
		sb.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}
	@Override
	protected String initQueryParams() {
		return "";
	}
	public void setRosterBindMobileServiceLinstener(RosterBindMobileServiceLinstener l) {
		serviceLinstener = l;
	}
}
