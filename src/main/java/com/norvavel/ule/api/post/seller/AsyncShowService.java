/*
 * Sends a village number to a caller-supplied URL and turns the JSON reply into a SortViewModle
 * for a listener. The BaseAsyncService cycle calls Start, Error and Complete here; Progress does
 * nothing. A JSON error in Complete is passed to Error, which schedules a resend while retries
 * remain and reports Failure once they run out. Start and both outcomes reach the listener only if
 * one has been set.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.SortViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncShowService extends BaseAsyncService 
{
	public static final String TAG = "AsyncShowService";
	protected AsyncShowServiceLinstener servicelistener;
	/**
	 * Private and set only by the constructor, so the village sent cannot change after the service
	 * is built.
	 */
	private String VillageNo;
	
	public AsyncShowService(String Url,String Server, AppInfo app,UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info,String VillageNo) {
		// Unlike the fixed-path services nearby, the request path comes from the caller as Url.
		super(Url,Server, app, user, device, clm_id, market_id, base_info);
		this.VillageNo = VillageNo;
	}
	
	public void setShowServiceListener(AsyncShowServiceLinstener l)
	{
		this.servicelistener = l;
	}
	@Override
	public void Start(httptaskresult result) {	
		if (servicelistener != null) {
			servicelistener.Start(result);
		}
	}
	
	@Override
	public void Progress(httptaskresult result) {
		
	}
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
		// Retries are counted down from _count; when it reaches 0, or retrying is off, the
		// listener receives Failure with the last result.
		if (_retryAble && _count > 0) 
		{
			_count--;
			// The timer fires once after _delay milliseconds and is cancelled in finally, so its
			// thread does not outlive this single retry.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() 
				{
					try
					{
						Handler h = getHttpTaskHandler();
						// ask the task handler to run the request again
						Message msg = h.obtainMessage(MSG_RESEND);			
						h.sendMessage(msg);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						timer.cancel();
					}
				}
			},_delay);
		} 
		else 
		{
			if (servicelistener != null)
				servicelistener.Failure(result);
		}
	}
	@Override
	public void Complete(httptaskresult result) {
		String content = (String)result.Response;
		// Only JSONException is caught, so another exception from the cast, the SortViewModle
		// constructor or the listener's Success leaves Complete uncaught.
		try
		{
			JSONObject jsn = new JSONObject(content);
			SortViewModle item = new SortViewModle(jsn);
			if (servicelistener != null)
				servicelistener.Success(result, item);
		}
		catch (JSONException e) 
		{
			// The parse message goes into result.Message before Error, so the retry or the final
			// Failure sees why the body was rejected.
			result.Message = e.getMessage();
			this.Error(result);
		}
		
	}
	
	@Override
	protected String initPostParams() 
	{
		StringBuffer sb = new StringBuffer();
		// The field name is sent with a capital V, for example VillageNo=V1.
		sb.append("VillageNo=").append(this.VillageNo);
		return sb.toString();
	}
	@Override
	protected String initQueryParams()
	{
		return "";
	}
	
	public interface AsyncShowServiceLinstener {
		void Start(httptaskresult result);
		void Success(httptaskresult result, SortViewModle item);
		void Failure(httptaskresult result);
	}
}
