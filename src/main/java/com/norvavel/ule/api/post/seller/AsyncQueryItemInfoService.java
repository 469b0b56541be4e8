/*
 * Fetches item details for one village and UPC code by posting villageNo, upc and channel to a
 * fixed path through the BaseAsyncService request cycle. The base class drives the Start,
 * Progress, Error and Complete callbacks. Start and the final outcome are passed on to the single
 * listener held here. Complete parses the body into a QueryItemInfoListViewModle. A parse failure
 * goes through Error, which schedules a resend while retries remain and reports Failure only after
 * that.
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
import com.norvavel.ule.common.post.seller.QueryItemInfoListViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncQueryItemInfoService extends BaseAsyncService
{	
	private static final String TAG = "AsyncQueryItemInfoService";
	/**
	 * Stays null until the setter runs, and each callback checks for null first, so a request with
	 * no listener still runs and retries silently.
	 */
	protected AsyncQueryItemInfoServiceLinstener serviceLinstener;
	/**
	 * These public fields are read by initPostParams when it runs, not copied at construction, so
	 * changing them before the body is built changes what is sent.
	 */
	public String villageNo = "";
	public String upc = "";
	public String channel = "";
	
	public AsyncQueryItemInfoService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id,
			String base_info, String villageNo,String upc,String channel) {
		super("/vpsService/interface/queryItemInfo!queryItemInfo.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.villageNo = villageNo;
		this.upc = upc;
		this.channel = channel;
	}
	public void setAsyncQueryItemInfoServiceLinstener(
			AsyncQueryItemInfoServiceLinstener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// _count drops by one per scheduled resend, so with _count at 2 the third error in a row
		// reaches Failure; if _retryAble is false the first error does.
		if (_retryAble && _count > 0) {
			_count--;
			// Each retry gets its own Timer, whose background thread fires once after _delay
			// milliseconds; the cancel in finally ends that thread whether or not posting the
			// message threw.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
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
		QueryItemInfoListViewModle item;
		try {
			// The cast assumes the body arrives as a String; a ClassCastException is caught below
			// along with any JSON parse error.
			String content = (String) result.Response;
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new QueryItemInfoListViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			// Copying the exception text into Message lets Failure report why parsing failed, and
			// calling Error means a malformed body spends a retry and repeats the whole request.
			result.Message = e.getMessage();
			this.Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result,item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// With villageNo "V1", upc "690" and channel "app" the body is
		// villageNo=V1&upc=690&channel=app; values are appended exactly as held.
		sb.append("villageNo=").append(villageNo);
		sb.append("&upc=").append(upc);
		sb.append("&channel=").append(channel);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// No query string is added, so every parameter travels in the post body.
		return "";
	}
	
	public interface AsyncQueryItemInfoServiceLinstener
	{
		void Start(httptaskresult http);
		void Success(httptaskresult http,QueryItemInfoListViewModle item);
		void Failure(httptaskresult http);
	}
}
