/*
 * Adds or updates an item for a village by posting its number, the item name, UPC, sale price and
 * channel to the addOrUpdateVillageItems endpoint. The base service drives the request and invokes
 * Start, Progress, Complete and Error. Each step is logged under TAG. Complete logs the raw reply,
 * parses it into a ResultViewModle and passes it to the listener's Success. Error either posts a
 * delayed MSG_RESEND to the task handler or, once retries are exhausted or disabled, passes the
 * result to Failure.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncAddOrUpdateVillageItemsService extends BaseAsyncService {
	/**
	 * These fields are public and read only when initPostParams runs, so assignments made after
	 * construction show up in any body built afterward.
	 */
	public String villageNo;
	public String itemName;
	public String upc;
	public String salePrice;
	public String channel;
	
	private static final String TAG = "AddOrUpdateVillageItemsService";
	
	public AsyncAddOrUpdateVillageItemsService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info,String villageNo,String itemName, String upc, String salePrice,String channel) {
		super("/vpsService/interface/addOrUpdateVillageItems!addOrUpdateVillageItems.do", Server, app, user, device, clm_id, market_id, base_info); 
		this.villageNo = villageNo;
		this.itemName = itemName;
		this.upc = upc;
		this.salePrice = salePrice;
		this.channel = channel;
	}
	
	/**
	 * Only one listener is held; a later call replaces the earlier one, and null turns all
	 * callbacks off.
	 */
	public void setAddOrUpdateVillageItemsServiceLinstener(AddOrUpdateVillageItemsServiceLinstener linstener) {
		serviceLinstener = linstener;
	}

	protected AddOrUpdateVillageItemsServiceLinstener serviceLinstener = null;
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retrying depends on _retryAble and on _count from the base class; with _count at 3 and
		// constant failures, three resends happen and the fourth error goes to Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling the timer inside its own task ends it after this one run, so no
					// timer thread outlives the retry.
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
		
		ResultViewModle item;
		try {
			String content = (String)result.Response;
			// The raw reply is logged before parsing, so a reply that fails to parse can still be
			// read in the log.
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new ResultViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// Any cast or JSON failure is sent down the error path and may cost a retry.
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
		// Each value passes through the inherited encode before joining, for example
		// villageNo=v1&itemName=x&upc=u&salePrice=9.9&channel=c with every value encoded.
		s.append("villageNo=").append(encode(villageNo)).append("&")
		.append("itemName=").append(encode(itemName)).append("&")
		.append("upc=").append(encode(upc)).append("&")
		.append("salePrice=").append(encode(salePrice)).append("&")
		.append("channel=").append(encode(channel)); 
		return s.toString(); 
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public interface AddOrUpdateVillageItemsServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,ResultViewModle item);
		public void Failure(httptaskresult result);
	}
}
