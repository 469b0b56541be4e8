/*
 * Submits one product review for an order to the endpoint in ConstData.API_URL_commentAddForOrder
 * and passes the server's ResultViewModle to a listener. The constructor stores the order, product
 * and user ids, the user name, the review text, three quality ratings and a comment source.
 * initPostParams then joins these with the base's clmID, marketID and baseInfo into a form body.
 * Errors and unreadable replies re-send after a delay while retries remain, then report Failure.
 * CommentInfo is a holder whose fields match the constructor arguments, plus product display
 * fields.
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

public class AsyncShoppingCommentAddForOrderService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingCommentAddForOrderService";
	/**
	 * Start fires when the request begins. Success carries the parsed result, and Failure fires
	 * only after retries end.
	 */
	public interface AddCommentAddForOrderServiceListener {
		public void Start(httptaskresult result);
		public void Failure(httptaskresult result);
		public void Success(httptaskresult result,ResultViewModle item);
	}
	
    /**
     * These fields default to empty strings but are overwritten by the constructor, so a null
     * argument still reaches the body as the text "null".
     */
    private String escOrderId = "";
    private String productId = "";
    private String usrId = "";
    private String usrName = "";
    private String content = "";
    private String productQuality = "";
    private String serviceQuality = "";
    private String logisticsQuality = "";
    private String commentSource = "";
    
	/**
	 * Unlike the other services, this listener field is public, so it can be set directly as well
	 * as through the setter.
	 */
	public AddCommentAddForOrderServiceListener serviceLinstener;
	
	public AsyncShoppingCommentAddForOrderService(
			String Server, 
			AppInfo app, 
			UserInfo user, 
			DeviceInfo device, 
			String clm_id,
			String market_id,
			String base_info, 
			String escOrderId, 
			String productId, 
			String usrId, 
			String usrName, 
			String content, 
			String productQuality, 
			String serviceQuality, 
			String logisticsQuality, 
			String commentSource) {
		super(ConstData.API_URL_commentAddForOrder,
				Server, 
				app, 
				user, 
				device, 
				clm_id, 
				market_id, 
				base_info);
		
		// All nine review values are kept exactly as passed in, with no check for empty ratings or
		// text.
		this.escOrderId = escOrderId;
		this.productId = productId;
		this.usrId = usrId;
		this.usrName = usrName;
		this.content = content;
		this.productQuality = productQuality;
		this.serviceQuality = serviceQuality;
		this.logisticsQuality = logisticsQuality;
		this.commentSource = commentSource;
	}
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		
        // Each retry spends one unit of _count. Once it is 0, or retrying is off, the listener
        // gets Failure instead.
        if(_retryAble && _count > 0) {
        	_count--;
            // retry the request after the configured delay
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling at the start of the task lets the timer's thread end once this
                    // single run finishes.
                    timer.cancel();
                    try {
                    	// If getting the Handler or sending the message throws, the error is only
                    	// printed, and no retry or Failure is reported.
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
		ResultViewModle item = null;
		
		try {
			String content = (String)result.Response;
	        JSONObject js = new JSONObject(content);
	        
	        item = new ResultViewModle(js);
	        
		} catch (Exception e) {
			// Setting result.Message means a Failure reached through this path carries the
			// exception text. If the server accepted the review but the reply cannot be parsed, a
			// retry submits the same review again.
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
		
		// Body example for productId "P1" and content "ok":
		// "escOrderId=...&productId=P1&...&content=ok&...". Values are appended unchanged (usrName and content URL-encoded) after
		// the comment fields, followed by clmID, marketID and baseInfo.
		params.
		append("escOrderId=").append(escOrderId).
		append("&productId=").append(productId).
		append("&usrId=").append(usrId).
		append("&usrName=").append(encode(usrName)).
		append("&content=").append(encode(content)).
		append("&productQuality=").append(productQuality).
		append("&serviceQuality=").append(serviceQuality).
		append("&logisticsQuality=").append(logisticsQuality).
		append("&commentSource=").append(commentSource)
		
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
	 * Replaces any earlier listener. Callbacks that arrive while the listener is null are dropped.
	 */
	public void setAddCommentAddForOrderServiceListener(AddCommentAddForOrderServiceListener l) {
		serviceLinstener = l;
	}
	
	/**
	 * A holder for one review plus the product shown beside it. It mirrors the service's
	 * constructor arguments and is not tied to any service instance.
	 */
	public static class CommentInfo {
	    public String escOrderId = "";
	    public String productId = "";
	    public String usrId = "";
	    public String usrName = "";
	    public String content = "";
	    public String productQuality = "";
	    public String serviceQuality = "";
	    public String logisticsQuality = "";
	    /**
	     * Stays "3" only through the second constructor, because the first one overwrites it with
	     * its argument.
	     */
	    public String commentSource = "3";
	    
	    public String product_pic;
	    public String sal_price;
	    public String product_name;
	    public String product_num;
	    public String attributes;
	    
	    /**
	     * Fills the fields needed to submit a review. escOrderId keeps its empty default, and the
	     * product display fields stay null.
	     */
	    public CommentInfo(
	    		String productId, 
	    		String usrId, 
	    		String usrName, 
	    		String content, 
	    		String productQuality, 
	    		String serviceQuality, 
	    		String logisticsQuality, 
	    		String commentSource) {
	    	this.productId = productId;
	    	this.usrId = usrId;
	    	this.usrName = usrName;
	    	this.content = content;
	    	this.productQuality = productQuality;
	    	this.serviceQuality = serviceQuality;
	    	this.logisticsQuality = logisticsQuality;
	    	this.commentSource = commentSource;
	    }
	    
	    /**
	     * Fills the product display fields and the review text and ratings. usrId, usrName and
	     * escOrderId stay empty, and commentSource keeps "3".
	     */
	    public CommentInfo(
	    		String productId, 
	    		String content, 
	    		String productQuality, 
	    		String serviceQuality, 
	    		String logisticsQuality,
	    		String product_pic,
		        String product_name,
		        String attributes,
		        String sal_price,
		        String product_num
	    		) {
	    	this.productId = productId;
	    	this.content = content;
	    	this.productQuality = productQuality;
	    	this.serviceQuality = serviceQuality;
	    	this.logisticsQuality = logisticsQuality;
	    	
	    	this.product_pic = product_pic;
	    	this.sal_price = sal_price;
	    	this.product_name = product_name;
	    	this.product_num = product_num;
	    	this.attributes = attributes;
	    }
	    
	}
}
