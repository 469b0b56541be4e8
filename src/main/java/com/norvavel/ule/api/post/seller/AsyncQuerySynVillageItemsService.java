/*
 * Fetches one page of a village's synced items by posting villageNo, pageIndex and pageSize to a
 * fixed path through the BaseAsyncService request cycle. The base class calls Start, Progress,
 * Error and Complete. This class passes Start and the final result to an optional listener.
 * Complete turns the JSON body into a VillageItemsListViewModle. Any parsing exception is sent
 * into Error, where a timer requests a resend while _count allows and otherwise Failure is
 * reported.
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
import com.norvavel.ule.common.post.seller.VillageItemsListViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncQuerySynVillageItemsService extends BaseAsyncService
{	
	private static final String TAG = "AsyncQueryVillageItemsService";
	/**
	 * Null until setQueryVillageItemsServiceLinstener is called; every forward to it is guarded,
	 * so callbacks without a listener only log.
	 */
	protected AsycQueryVillageItemsServiceLinstener serviceLinstener;
	public String villageNo = "";
	/**
	 * Paging values are kept as strings and sent as given, with no numeric check; an empty string
	 * posts an empty value.
	 */
	public String pageIndex = "";
	public String pageSize = "";
	
	public AsyncQuerySynVillageItemsService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id,
			String base_info, String villageNo,String pageIndex,String pageSize) {
		super("/vpsService/interface/querySyncVillageItems!querySyncVillageItems.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.villageNo = villageNo;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	public void setQueryVillageItemsServiceLinstener(
			AsycQueryVillageItemsServiceLinstener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Each pass through this branch uses one unit of _count, so an initial _count of 1 allows
		// exactly one resend before the next error reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// A Timer runs its task on its own thread after _delay milliseconds; cancelling it in
			// finally lets that one-shot thread end instead of idling.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Posting through the handler moves the resend onto the handler's thread
						// rather than doing network work on the timer thread.
						Handler h = getHttpTaskHandler();
						// ask the task handler to run the request again
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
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
		VillageItemsListViewModle item;
		try {
			String content = (String) result.Response;
			UleLog.info(TAG, content);
			// Any failure here, whether a bad cast, invalid JSON or an exception from the model
			// constructor, is caught as a generic Exception.
			JSONObject jsn = new JSONObject(content);
			item = new VillageItemsListViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			// The message from the parse exception replaces result.Message, so a later Failure
			// carries the parse error, not the transport status.
			result.Message = e.getMessage();
			this.Error(result);
			return;
		}
		// Only reached after a successful parse, since the catch block returns early.
		if (serviceLinstener != null) {
			serviceLinstener.Success(result,item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("villageNo=").append(villageNo);
		// Example: villageNo "V1", pageIndex "2", pageSize "20" gives
		// villageNo=V1&pageIndex=2&pageSize=20.
		sb.append("&pageIndex=").append(pageIndex);
		sb.append("&pageSize=").append(pageSize);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public interface AsycQueryVillageItemsServiceLinstener
	{
		void Start(httptaskresult http);
		void Success(httptaskresult http,VillageItemsListViewModle item);
		void Failure(httptaskresult http);
	}
}
