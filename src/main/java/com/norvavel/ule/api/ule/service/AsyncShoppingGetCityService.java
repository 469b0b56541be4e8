/*
 * Requests the cities of one province from the getCity endpoint and passes the parsed
 * CityListViewModle to a listener. The province ID is kept in a public field, and initPostParams
 * reads it when it builds the form body. Complete parses the response, and any parse failure is
 * stored on the result and sent through Error. Error resends after a delay while the inherited
 * retry count is above zero, and otherwise reports Failure. With no listener set, outcomes are
 * only logged.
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
import com.norvavel.ule.common.ule.domain.CityListViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetCityService extends BaseAsyncService {
	protected GetCityServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncShoppingGetCityService";
	/**
	 * Public, so it can be reassigned after construction. The body uses whatever value the field
	 * holds when initPostParams runs.
	 */
	public String provinceId;

	public AsyncShoppingGetCityService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, 
			String market_id, String base_info, String province_id) {
		super(ConstData.API_URL_getCity, Server, app,
				user, device, clm_id, market_id, base_info);
		provinceId = province_id;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retries are used up one per error: with _count at 1, one resend is scheduled and the
		// next error is reported as Failure.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// A new one-shot Timer runs the resend on its own thread after _delay milliseconds.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Calling Timer.cancel from inside the running task does not stop that task,
					// so the resend below still goes out, and the Timer thread ends afterwards.
					timer.cancel();
					try {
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
		CityListViewModle item;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CityListViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception message is kept on the result before Error runs, so a later Failure
			// carries the reason.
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
		// Builds a form-encoded body with provinceId first. Values are not escaped, and null is
		// written as the text null.
		sb.append("provinceId=").append(provinceId).append("&clmID=").append(clmID)
			.append("&marketID=").append(marketID).append("&baseInfo=")
			.append(baseInfo);

		return sb.toString();

	}

	@Override
	protected String initQueryParams() {
		// Nothing goes in the query string.
		return "";
	}

	public void setGetCityServiceLinstener(GetCityServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface GetCityServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, CityListViewModle item);

		public void Failure(httptaskresult result);
	}

}
