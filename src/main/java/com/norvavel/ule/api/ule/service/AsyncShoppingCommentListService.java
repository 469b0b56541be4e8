/*
 * Requests one range of comments for a product from the endpoint in ConstData.API_URL_commentList
 * and passes the parsed CommentsViewModle to a listener. The product id and the start and end
 * bounds go into a POST body together with the base's clmID, marketID and baseInfo. Network errors
 * and replies that cannot be parsed both go through Error, which re-sends after a delay while
 * retries remain. When retries run out, Error reports Failure.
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
import com.norvavel.ule.common.ule.domain.CommentsViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 *@comment : 评论列表请求json数据
 */
public class AsyncShoppingCommentListService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingCommentListService";
	
	public interface CommentListServiceLinstener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result,CommentsViewModle item);
	}
	
	/**
	 * These fields are public and are read when initPostParams builds the body. A change made
	 * before that point alters the requested product or range.
	 */
	public String productId;
	public int start;
	public int end;
	protected CommentListServiceLinstener serviceLinstener;
	
	public AsyncShoppingCommentListService(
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
		super(ConstData.API_URL_commentList,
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
		
        // Retrying needs _retryAble set and a positive _count, and each retry lowers _count by
        // one.
        if(_retryAble && _count > 0) {
        	_count--;
            // retry the request after the configured delay
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires only once, so cancelling it right away lets its thread end
                    // once this run finishes.
                    timer.cancel();
                    try {
                    	// If posting MSG_RESEND throws, the exception is only printed and the
                    	// listener hears nothing more.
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
		CommentsViewModle item = null;
		
		try {
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        
	        item = new CommentsViewModle(js);
	        
		} catch (Exception e) {
			// The exception message is placed in result.Message before Error. If retries are
			// exhausted, that text is what Failure receives.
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
		
		// start and end are written as decimal ints and are not checked against each other. For
		// product "P1" with start 0 and end 9, the body begins productId=P1&start=0&end=9&clmID=….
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
	 * Replaces the listener. Callbacks that arrive while it is null are dropped without notice.
	 */
	public void setCommentListServiceLinstener(CommentListServiceLinstener l) {
		serviceLinstener = l;
	}

}
