/*
 * Asks the server whether a user already has a pay password by posting to
 * /api/payment/hasPayPwd.do with the user and session ids given at construction. The base service
 * runs the request and calls Start, Complete or Error. Complete turns the JSON reply into a
 * ResultHaspwdModle for the listener's Success. Error either schedules a resend through the task
 * handler or, when retries are off or used up, reports Failure. Without a listener the request
 * still runs but nobody hears the outcome.
 */
package com.norvavel.ule.api.life.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.ResultHaspwdModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUlePayPwdExistService extends BaseAsyncService {
	private static String TAG = "AsyncUlePayPwdExistService";
	private String userID;
	private String sessionId;

	public AsyncUlePayPwdExistService(String Server, AppInfo app,UserInfo user,DeviceInfo device,String clm_id, String market_id, String base_info,String user_id,String session_id) {   
		super("/api/payment/hasPayPwd.do", Server,app,user,device,clm_id,market_id,base_info);
		userID = user_id;
		sessionId = session_id;

	}

	/**
	 * Replaces any earlier listener; set it before the request starts or the Start callback is
	 * missed.
	 */
	public void setPayPwdExistServiceLinstener(PayPwdExistServiceLinstener linstener) { 
		serviceLinstener = linstener; 
	} 

	protected PayPwdExistServiceLinstener serviceLinstener = null; 

	@Override 
	public void Start(httptaskresult result) { 
		if (serviceLinstener != null) { 
			serviceLinstener.Start(result); 
		}   

	} @Override 
	public void Progress(httptaskresult result) { 

	} 
	@Override 
	public void Error(httptaskresult result) { 
		UleLog.debug(TAG, "Error");
		// Retries only while the base class allows them and _count is above zero; with _count at 2
		// and every attempt failing, two resends are scheduled and the third error reaches
		// Failure.
		if (_retryAble && _count > 0) { 
			_count--; 
			final Timer timer = new Timer();	
			timer.schedule(new TimerTask() { 
				public void run() { 
					// Cancelling inside the task makes this the timer's only run and lets its
					// thread end, so each retry leaves no timer behind.
					timer.cancel();
					try { 
						Handler _mainHandler = getHttpTaskHandler(); 
						// re-send the request through the task handler
						Message message = _mainHandler.obtainMessage(MSG_RESEND);
						_mainHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace(); 
					} 
				} 
			}, _delay); 
		} 
		else 
		{ 
			if (serviceLinstener != null) {
				serviceLinstener.Failure(result); 
			} 
		} 
	} 
	@Override 
	public void Complete(httptaskresult result) { 
		ResultHaspwdModle item;
		try { 
			String content = (String)result.Response; 
			JSONObject jso = new JSONObject(content); 
			item = new ResultHaspwdModle(jso); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			result.Message = e.getMessage(); 
			// A reply that is not a String or not valid JSON is treated like a network error, so
			// it consumes a retry and may cause a resend.
			Error(result); 
			return;
		} 
		if (serviceLinstener != null) { 
			serviceLinstener.Success(result, item); 
		} 
	} 

	@Override 
	protected String initPostParams() {
		StringBuilder s = new StringBuilder(); 
		// Values are appended as given; clmID, marketID and baseInfo come from the base service,
		// giving for example userID=u1&sessionId=s1&clmID=c&marketID=m&baseInfo=b.
		s.append("userID=").append(userID).append("&sessionId=").append(sessionId).append("&clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo); 
		return s.toString(); 
	} 

	@Override 
	protected String initQueryParams() { 
		return ""; 
	}


	public interface PayPwdExistServiceLinstener { 
		public void Start(httptaskresult result); 
		public void Success(httptaskresult result,ResultHaspwdModle item); 
		public void Failure(httptaskresult result); 
	} 
}
