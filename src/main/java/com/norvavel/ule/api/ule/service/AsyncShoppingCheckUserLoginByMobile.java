/*
 * Verifies a mobile login with a phone number, a validation code and a channel, and hands the
 * parsed UserViewModle to a listener. The request targets the endpoint held in
 * ConstData.API_URL_CHKUSRLOGINBYMOBILE. Errors re-send the request after _delay while retry
 * attempts remain and then report Failure. A reply that cannot be parsed is handled the same way
 * as a network error.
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
import com.norvavel.ule.common.ule.domain.UserViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 *@comment : 手机登录验证
 */
public class  AsyncShoppingCheckUserLoginByMobile extends BaseAsyncService {
	/**
	 * Callbacks are skipped when no listener is set, so the listener must be registered before the
	 * request starts.
	 */
	public interface CheckUserLoginByMobileListener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result, UserViewModle item);
	}
	
	private static final String TAG = "AsyncShoppingCheckUserLoginByMobile";
	
	private String _mobileNumber;
	private String _mobileValidateCode;
	private String _channel;

	protected CheckUserLoginByMobileListener serviceLinstener;
	
	public AsyncShoppingCheckUserLoginByMobile(
			String Server, 
			AppInfo app, 
			UserInfo user, 
			DeviceInfo device, 
			String clm_id,
			String market_id,
			String base_info, 
			String mobileNumber, 
			String mobileValidateCode,
			String channel) {
		super(ConstData.API_URL_CHKUSRLOGINBYMOBILE,
				Server, 
				app, 
				user, 
				device, 
				clm_id, 
				market_id, 
				base_info);
		// The number, code and channel are kept as given and read only when initPostParams builds
		// the body.
		_mobileNumber = mobileNumber;
		_mobileValidateCode = mobileValidateCode;
		_channel = channel;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

        // Retry happens only while _retryAble is set and _count is positive, and each retry
        // decrements _count.
        if(_retryAble && _count > 0) {
        	_count--;
            // retry the request after the configured delay
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                    	Handler h = getHttpTaskHandler();
                		Message msg = h.obtainMessage(MSG_RESEND);
                		h.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    	// The timer is cancelled in finally, so its thread stops even when getting
                    	// the Handler or sending the message throws.
                    	timer.cancel();
                    }
                }
            }, _delay);
        } else {
        	if (serviceLinstener != null) {
        		serviceLinstener.Failure(result);
        	}	
        }
	}

	@Override
	public void Start(httptaskresult result) {

        if (serviceLinstener != null) {
    		serviceLinstener.Start(result);
    	}
	}

	/**
	 * Progress updates are ignored here and never reach the listener.
	 */
	@Override
	public void Progress(httptaskresult result) {
		
	}

	@Override
	public void Complete(httptaskresult result) {
		UserViewModle item = null;
		
		try {
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        
	        item = new UserViewModle(js);
	        
		} catch (Exception e) {
			// The exception text is stored in result.Message before Error runs, so a Failure that
			// follows carries the parse error rather than the server's message.
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}

        if (serviceLinstener != null) {
        	serviceLinstener.Success(result,item);
        }
		
	}

	@Override
	protected String initPostParams() {
		StringBuilder params = new StringBuilder();
		
		// The code and number are sent unencoded. For number "13800000000", code "1234" and
		// channel "A", the body starts
		// mobileNumber=13800000000&mobileValidateCode=1234&channel=A&clmID=….
		params.append("mobileNumber=")
		.append(_mobileNumber)
		.append("&mobileValidateCode=")
		.append(_mobileValidateCode)
		.append("&channel=")
		.append(_channel)
		.append("&clmID=")
		.append(this.clmID)
		.append("&marketID=")
		.append(this.marketID)
		.append("&baseInfo=")
		.append(this.baseInfo);
		
		return params.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setCheckUserLoginByMobileListener(
			CheckUserLoginByMobileListener l) {
		serviceLinstener = l;
	}
}
