/*
 * Fetches a user's address list from the list-addresses endpoint and passes the parsed
 * AddressListViewModle to a registered listener. The base service runs the request and calls back
 * into Start, Progress, Complete and Error. initPostParams supplies the form body, and Complete
 * parses the reply. Error either schedules a resend through the base handler or reports Failure.
 * The listener field is the only link back to the caller, so it must be set before the request
 * runs or every callback is dropped.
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
import com.norvavel.ule.common.ule.domain.AddressListViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingListAddressService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingListAddressService";

	public interface ListAddressServiceLinstener {
		public void Success(httptaskresult result, AddressListViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	private String _userId;

	public AsyncShoppingListAddressService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String user_id) {
		super("/api/user/listAddresses.do", Server, app, user, device, clm_id, market_id, base_info);
		// The id is used only by initPostParams, which puts it first in the body.
		this._userId = user_id;

	}

	protected ListAddressServiceLinstener serviceLinstener = null;

	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// Retries while the budget lasts: with _retryAble true and _count at 2, the first two
		// errors each schedule a resend, and the third reaches Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Each retry creates a new Timer, so cancelling it inside its own one-shot
					// task ends that Timer's background thread.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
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
	public void Start(final httptaskresult result) {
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
	public void Complete(final httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		AddressListViewModle item = null;

		// Any exception here, such as a Response that is not a String or is malformed JSON, is
		// copied into result.Message and routed through Error. A bad body therefore uses the same
		// retry budget as a transport failure.
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);

			item = new AddressListViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);

		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();

		// Values go into the body as they are, and a null field becomes the text null, e.g.
		// userID=null&clmID=c&marketID=m&baseInfo=b.
		sb.append("userID=").append(_userId).append("&").append("clmID=").append(clmID).append("&").append("marketID=").append(marketID)
				.append("&").append("baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setListAddressServiceLinstener(
			ListAddressServiceLinstener l) {
		this.serviceLinstener = l;
	}
}
