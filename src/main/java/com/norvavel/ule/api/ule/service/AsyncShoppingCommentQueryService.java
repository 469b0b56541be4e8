/*
 * Queries one range of comments for a product at /api/mobile/commentQuery.do and hands the parsed
 * CommentsViewModle to a listener. The body carries the product id, the start and end bounds, and
 * the base's clmID, marketID and baseInfo. An error or an unreadable reply re-sends after a delay
 * while retry attempts remain, and reports Failure once they are gone.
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
import com.norvavel.ule.common.ule.domain.CommentsViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingCommentQueryService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingCommentQueryService";
	
	public interface CommentQueryServiceLinstener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result,CommentsViewModle item);
	}
	
	/**
	 * These are public and are read only when the body is built, so changing them before then
	 * changes the query.
	 */
	public String productId;
	public int start;
	public int end;
	protected CommentQueryServiceLinstener serviceLinstener;
	
	public AsyncShoppingCommentQueryService(
			String Server, 
			AppInfo app, 
			UserInfo user, 
			DeviceInfo device, 
			String clm_id,
			String market_id,
			String base_info, 
			String product_id, 
			int start,
			int end) {
		// This endpoint path is passed to the base as a literal, not through ConstData.
		super("/api/mobile/commentQuery.do",
				Server, 
				app, 
				user, 
				device, 
				clm_id, 
				market_id, 
				base_info);

		this.productId = product_id;
		this.start = start;
		this.end = end;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
        // Each retry takes one unit from _count. At zero, or with retrying disabled, the listener
        // is told of Failure.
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
                        // Cancelling in finally stops the timer's thread even when getting the
                        // Handler or sending the message fails.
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
		CommentsViewModle item = null;
		
		try {
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        
	        item = new CommentsViewModle(js);
	        
		} catch (Exception e) {
			// result.Message receives the parse exception's text before Error runs, so a later
			// Failure reports it.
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
		
		// The numbers are written in decimal and the product id unencoded. For "P2" with start 10
		// and end 19, the body starts productId=P2&start=10&end=19&clmID=….
		params.append("productId=")
		.append(productId)
		.append("&start=")
		.append(start)
		.append("&end=")
		.append(end)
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
	
	/**
	 * Set this before the request starts, because callbacks are skipped while no listener is
	 * registered.
	 */
	public void setCommentQueryServiceLinstener(CommentQueryServiceLinstener l) {
		serviceLinstener = l;
	}

}
