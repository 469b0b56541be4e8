/*
 * Asks the server about lottery-draw chances for an order at the endpoint in
 * ConstData.API_URL_COMMONDRAWCHANCE and passes the parsed ShoppingCommonDrawChanceModle to a
 * listener. The user id and order id come from the constructor and go into the POST body with the
 * base's clmID and marketID. A failed request or an unreadable reply goes to Error, which re-sends
 * after a delay while retries remain and reports Failure when none are left.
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
import com.norvavel.ule.common.ule.domain.ShoppingCommonDrawChanceModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 *@comment : 订单抽奖机会请求
 */
public class AsyncShoppingCommonDrawChanceService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingCommonDrawChanceService";
	
	public interface ShoppingCommonDrawChanceListener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result, ShoppingCommonDrawChanceModle chanceModle);
	}

	/**
	 * Stays null until the setter runs, and Start, Success and Failure check for null before
	 * calling it.
	 */
	protected ShoppingCommonDrawChanceListener serviceLinstener;

    /**
     * The user id is taken from the constructor argument, not from the UserInfo given to the base.
     * The two can therefore differ.
     */
    public String userID = "";
    public String escOrderId = "";
    
	public AsyncShoppingCommonDrawChanceService(
			String Server, 
			AppInfo app, 
			UserInfo user, 
			DeviceInfo device, 
			String clm_id,
			String market_id,
			String base_info, 
			String userID, 
			String escOrderId) {
		super(ConstData.API_URL_COMMONDRAWCHANCE, 
				Server, 
				app, 
				user, 
				device, 
				clm_id, 
				market_id, 
				base_info);
		this.userID = userID;
		this.escOrderId = escOrderId;
	}
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
        // Only a positive _count with _retryAble set leads to a re-send, and each re-send uses one
        // unit of _count.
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
                        // Cancelled in finally so the timer's thread ends whether or not sending
                        // MSG_RESEND throws.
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
		ShoppingCommonDrawChanceModle item = null;
		try {
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        item = new ShoppingCommonDrawChanceModle(js);
		} catch (Exception e) {
			// Unlike some sibling services, result.Message is left unchanged here, so a later
			// Failure shows whatever message the result already held.
			e.printStackTrace();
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
		// This body puts clmID and marketID first and sends no baseInfo. For user "U1" and order
		// "O1" it reads clmID=…&marketID=…&userID=U1&escOrderId=O1.
		params
		.append("clmID=")
		.append(this.clmID)
		.append("&marketID=")
		.append(this.marketID)
		.append("&userID=")
		.append(userID)
		.append("&escOrderId=")
		.append(escOrderId);
		return params.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	/**
	 * Registering replaces any earlier listener, and callbacks that arrive before registration are
	 * lost.
	 */
	public void setShoppingCommonDrawChanceListener(
			ShoppingCommonDrawChanceListener serviceLinstener) {
		this.serviceLinstener = serviceLinstener;
	}

}
