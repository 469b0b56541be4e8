/*
 * Deletes a purchase record by posting a village number, randId and channel to the delPurchaseInfo
 * endpoint. It parses the JSON reply into a DeleteViewModle for the listener. The base service
 * runs the request and calls back into Start, Progress, Complete and Error, and each callback is
 * logged. Complete sends any reply it cannot parse into Error. Error resends through the task
 * handler after _delay while retries remain, and otherwise reports Failure to the listener if one
 * is set.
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
import com.norvavel.ule.common.post.seller.DeleteViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncDeleteService extends BaseAsyncService {
	public String villageNo;
	public String randId;
	public String channel;
	
	private static final String TAG = "AsyncDeleteService";

	public AsyncDeleteService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String villageNo, String randId, String channel) {
		super("/vpsService/interface/delPurchaseInfo!deletePurchase.do", Server, app, user, device, clm_id, market_id, base_info);
		this.villageNo = villageNo;
		this.randId = randId;
		this.channel = channel;
	}

	/**
	 * Holds one listener at a time; passing null stops every callback from reaching the caller.
	 */
	public void setAsyncDeleteServiceLinstener(AsyncDeleteServiceLinstener linstener) {
		serviceLinstener = linstener;
	}

	protected AsyncDeleteServiceLinstener serviceLinstener = null;

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retries run only while _retryAble holds and _count is above zero; _count drops by one
		// per failed attempt, so 2 allows two resends before Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {

						Handler _mainHandler = getHttpTaskHandler();

						// re-send the request through the task handler
						Message message = _mainHandler.obtainMessage(MSG_RESEND);
						_mainHandler.sendMessage(message);


					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally stops the timer thread even when getting the
						// handler or sending the message throws.
						timer.cancel();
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

		DeleteViewModle item;
		try {
			String content = (String)result.Response;
			// The raw reply is logged before parsing so a malformed body can be inspected.
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new DeleteViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// Parse errors share the network error path and may use up a retry.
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
		// Values are appended as given, in the order villageNo, randId, channel, for example
		// villageNo=v1&randId=r&channel=c.
		s.append("villageNo=").append(villageNo).append("&")
		.append("randId=").append(randId).append("&")
		.append("channel=").append(channel);
		return s.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public interface AsyncDeleteServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,DeleteViewModle item);
		public void Failure(httptaskresult result);
	}

}
