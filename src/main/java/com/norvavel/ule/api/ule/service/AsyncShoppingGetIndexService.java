/*
 * Loads home page section data for the given section keys from the API_URL_COMMENTGET endpoint and
 * hands a parsed IndexViewModleV4 to a listener. The section keys are kept in a public field that
 * initPostParams reads when it builds the form body. Complete parses the reply. A parse failure
 * stores its message on the result and goes through Error. Error schedules a delayed resend while
 * the inherited retry count lasts, and otherwise calls Failure. Callbacks are skipped when no
 * listener is set.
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

public class AsyncShoppingGetIndexService extends BaseAsyncService {

	
	protected GetIndexServiceLinstener _getIndexServiceLinstener;
	private static final String TAG = "AsyncShoppingGetIndexService";
	/**
	 * Section keys sent as the sectionKeys form field; public, so they can be replaced before the
	 * body is built.
	 */
	public String sectionKeys;

	public AsyncShoppingGetIndexService(String Server, AppInfo app,
			UserInfo user, String section_key, DeviceInfo device, String clm_id,
			String market_id, String base_info) {
		// section_key comes before device in this constructor, unlike most sibling services.
		super(ConstData.API_URL_COMMENTGET, Server, app, user, device, clm_id,
				market_id, base_info);
		sectionKeys = section_key;
	}

	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each error uses one retry; once _count is zero, or retries are off, Failure is reported
		// instead.
		if (this._retryAble && this._count > 0) {
			this._count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancel inside the task: the current run finishes, posting the resend, and
					// the Timer's thread then exits.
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
			// The parse error's message is copied onto the result before the retry-or-fail path
			// runs.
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
		// Values are joined without escaping, so a null sectionKeys is sent as the text null.
		sb.append("sectionKeys=").append(sectionKeys).append("&clmID=").append(clmID)
				.append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	/**
	 * All parameters go in the post body; the query string stays empty.
	 */
	protected String initQueryParams() {
		return "";
	}

	public void setGetIndexServiceLinstener(GetIndexServiceLinstener l) {
		_getIndexServiceLinstener = l;
	}

	public interface GetIndexServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, IndexViewModleV4 item);

		public void Failure(httptaskresult result);
	}

}
