/*
 * Fetches the details of one combined order by id and passes the parsed CombinOrderInfo to a
 * listener. The base service runs the request and calls Start, Progress, Complete and Error, which
 * this class turns into listener calls. A failed request or an unreadable reply goes through
 * Error: it re-sends after a delay while retries remain, and reports Failure once they are used
 * up.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 *@comment : 根据合单号查看合单具体信息
 */
public class AsyncShoppingCheckOrderCombineInfoService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingCheckOrderCombineInfoService";
	/**
	 * Success receives only an item that was built without an exception. Failure is reached only
	 * when retrying is off or no attempts remain.
	 */
	public interface CheckCombineOrderDetailServiceLinstener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result,CombinOrderInfo item);
	}
    
    private String combinOrderId;
    private String _userId;
    protected CheckCombineOrderDetailServiceLinstener serviceLinstener;
    
    public AsyncShoppingCheckOrderCombineInfoService(
			String Server, 
			AppInfo app, 
			UserInfo user, 
			DeviceInfo device, 
			String clm_id,
			String market_id,
			String base_info, 
			String combinOrderId) {
		super("/api/order/plQueryCombinOrder.do",
				Server, 
				app, 
				user, 
				device, 
				clm_id, 
				market_id, 
				base_info);
		this.combinOrderId = combinOrderId;
		// The id is read from the user at construction, so a null user throws NullPointerException
		// here. Later changes to that UserInfo do not reach the request body.
		this._userId=user.userID;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
        // Each retry uses up one unit of _count. Once _count reaches 0, the next error reports
        // Failure instead of re-sending.
        if(_retryAble && _count > 0) {
        	_count--;
            // retry the request after the configured delay
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer is used for one run only, so cancelling it lets its background
                    // thread end instead of lingering.
                    timer.cancel();
                    try {
                    	// The re-send is posted as MSG_RESEND to the task's Handler rather than
                    	// run on the timer thread. If posting throws, the exception is only
                    	// printed, so neither a retry nor Failure follows.
                    	Handler h = getHttpTaskHandler();
                		Message msg = h.obtainMessage(MSG_RESEND);
                		h.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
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
		CombinOrderInfo item = null;
		try {
			// Any of these failures counts as an error and may lead to a retry: Response is not a
			// String, the text is not a JSON object, or CombinOrderInfo rejects it.
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        item=new CombinOrderInfo(js);
		} catch (Exception e) {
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
		
		// Values are appended unencoded, and a null combinOrderId appears as the text "null". The
		// body looks like userID=...&combinOrderId=...&clmID=...&marketID=...&baseInfo=....
		params.append("userID=")
		.append(_userId)
		.append("&combinOrderId=")
		.append(this.combinOrderId)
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
	
	 public void setOnCheckCombineOrderDetailServiceLinstener(
				CheckCombineOrderDetailServiceLinstener serviceLinstener) {
			this.serviceLinstener = serviceLinstener;

		}

}
