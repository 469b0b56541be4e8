/*
 * Posts a product name to a fixed path and delivers the parsed IndexViewModleV4Seller to a
 * listener, using the BaseAsyncService callback cycle. Start is forwarded as-is and Progress is
 * ignored. Complete parses the JSON and falls back to Error on any exception. Error resends
 * through the task handler after _delay while _count permits, then reports Failure. No callback
 * here logs anything.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.IndexViewModleV4Seller;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUleGetIndexSellerService extends BaseAsyncService 
{
	private String sectionKeys = "";
	private String productName = "";
	/**
	 * Optional listener; Start, Success and Failure are each skipped while it is null.
	 */
	private GetIndexSellerServiceLinstener _getIndexSellerServiceLinstener;
	
	public AsyncUleGetIndexSellerService(String Server, AppInfo app,UserInfo user, DeviceInfo device, String clm_id, String market_id,String base_info, 
			String section_key, String productName) {
		super("/vpsService/interface/getVersion!maxInfo.do",Server, app, user, device, clm_id, market_id, base_info);
		this.sectionKeys = section_key;
		this.productName = productName;
	}
	
	public void setGetIndexSellerServiceLinstener(
			GetIndexSellerServiceLinstener l) {
		_getIndexSellerServiceLinstener = l;
	}
	
	@Override
	public void Start(httptaskresult result) {
		if (_getIndexSellerServiceLinstener != null) {
			_getIndexSellerServiceLinstener.Start(result);
		}
	}
	
	@Override
	public void Progress(httptaskresult result) {
	}
	
	@Override
	public void Error(httptaskresult result) {
		
		// With _count at 3, three errors in a row each schedule a resend and the fourth reaches
		// Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() 
				{
					// Cancelling first lets the current run finish while ensuring the Timer thread
					// stops, even if posting the message throws.
					timer.cancel();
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
				}
			},_delay);
		} else {
			if (_getIndexSellerServiceLinstener != null) {
				_getIndexSellerServiceLinstener.Failure(result);
			}
		}
	}

	@Override
	public void Complete(httptaskresult result) {		
		IndexViewModleV4Seller item4Seller;
		try 
		{
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			// Any exception from the cast, the JSON parse or the model constructor lands in the
			// catch below.
			item4Seller = new IndexViewModleV4Seller(jsn);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			result.Message = e.getMessage();
			// Passing a parse failure to Error makes a bad body consume a retry just as a network
			// error does.
			this.Error(result);
			return;
		}
		if (_getIndexSellerServiceLinstener != null) 
		{
			_getIndexSellerServiceLinstener.Success(result,item4Seller);
		}
	}
	
	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// productName is the only field posted, for example productName=abc; it is appended
		// without encoding.
		sb.append("productName=").append(productName);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Nothing goes in the query string; the body carries the only parameter.
		return "";
	}
	
	public interface GetIndexSellerServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, IndexViewModleV4Seller item);

		void Failure(httptaskresult result);
	}

}
