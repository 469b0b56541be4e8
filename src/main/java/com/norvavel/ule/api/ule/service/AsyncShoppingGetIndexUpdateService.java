/*
 * Makes the same section-data request as the index service, with the same endpoint constant, form
 * fields and parsing into IndexViewModleV4, but reports through its own listener interface. The
 * constructor stores the section keys, and initPostParams joins them with the inherited clmID,
 * marketID and baseInfo. Complete parses the reply and calls Success, or records the parse error
 * and goes to Error. Error resends after _delay milliseconds while retries remain and otherwise
 * calls Failure. Outcomes are dropped when no listener is set.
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
import com.norvavel.ule.common.base.domain.IndexViewModleV4;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetIndexUpdateService extends BaseAsyncService {

	
	protected GetIndexUpdateServiceLinstener _getIndexServiceLinstener;
	private static final String TAG = "AsyncShoppingGetIndexUpdateService";
	/**
	 * Public and read when initPostParams builds the body, so the value at that moment is the one
	 * sent.
	 */
	public String sectionKeys;

	public AsyncShoppingGetIndexUpdateService(String Server, AppInfo app,
			UserInfo user, String section_key, DeviceInfo device, String clm_id,
			String market_id, String base_info) {
		super(ConstData.API_URL_COMMENTGET, Server, app, user, device, clm_id,
				market_id, base_info);
		sectionKeys = section_key;
	}

	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retry budget: with _count at 2, two errors schedule resends and the third is reported as
		// Failure.
		if (this._retryAble && this._count > 0) {
			this._count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Timer.cancel lets this running task finish, so the MSG_RESEND below is still
					// posted, then the Timer's thread ends.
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
			if (_getIndexServiceLinstener != null) {
				_getIndexServiceLinstener.Failure(result);
			}
		}
	}

	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (_getIndexServiceLinstener != null) {
			_getIndexServiceLinstener.Start(result);
		}
	}

	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		IndexViewModleV4 item;
		try {
			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new IndexViewModleV4(jsn);
		} catch (Exception e) {
			UleLog.excaption(e);
			// Storing the exception text lets Failure report why parsing failed once retries run
			// out.
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (_getIndexServiceLinstener != null) {
			_getIndexServiceLinstener.Success(result, item);
		}
	}

	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values are written without encoding, and a null sectionKeys is sent as the text null.
		sb.append("sectionKeys=").append(sectionKeys).append("&clmID=").append(clmID)
				.append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	/**
	 * No query string: sectionKeys and the shared fields all go in the post body.
	 */
	protected String initQueryParams() {
		return "";
	}

	public void setGetIndexUpdateServiceLinstener(GetIndexUpdateServiceLinstener l) {
		_getIndexServiceLinstener = l;
	}

	public interface GetIndexUpdateServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, IndexViewModleV4 item);

		public void Failure(httptaskresult result);
	}

}
