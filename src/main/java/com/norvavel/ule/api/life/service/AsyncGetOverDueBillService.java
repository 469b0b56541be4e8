/*
 * Asks "/api/lifecost/getOverDueBill.do" for overdue bill data, sending tranCode, merchId and
 * busiId together with clmID, marketID and baseInfo. The constructor's values sit in public fields
 * until initPostParams reads them, so any change made before the body is built is what gets sent.
 * Complete parses the response into an OverDueBillViewModle for Success. Parse failures and
 * transport errors both go through Error, which resends after _delay while the retry count lasts
 * and then calls Failure.
 */
package com.norvavel.ule.api.life.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.OverDueBillViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncGetOverDueBillService extends BaseAsyncService {
	private static final String TAG = "AsyncGetOverDueBillService";
	public String tranCode;// 交易代码
	public String merchId;// 合作商户号
	public String busiId;
	/**
	 * Stays null until setGetOverDueBillServiceListener is called; while null, every outcome is
	 * only logged.
	 */
	protected GetOverDueBillServiceListener serviceLinstener;

	public void setGetOverDueBillServiceListener(
			GetOverDueBillServiceListener l) {
		serviceLinstener = l;
	}

	public interface GetOverDueBillServiceListener {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, OverDueBillViewModle model);
	}

	public AsyncGetOverDueBillService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String tran_code, String merch_id, String busi_id) {
		super("/api/lifecost/getOverDueBill.do", Server, app, user, device,
				clm_id, market_id, base_info);
		tranCode = tran_code;
		merchId = merch_id;
		busiId = busi_id;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Both conditions must hold for a resend: retries enabled and _count above zero. Each
		// resend lowers _count by one, so the number of extra attempts equals the starting _count.
		if (_retryAble && _count > 0) {
			_count--;
			// The single-shot timer fires after _delay milliseconds and is cancelled in finally,
			// so its thread does not linger after a failed post.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message message = h
								.obtainMessage(MSG_RESEND);
						h.sendMessage(message);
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

		OverDueBillViewModle item = null;
		// Any failure while casting, parsing or building the model is handed to Error with its
		// message, so it is retried or reported like any other error.
		try {

			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new OverDueBillViewModle(jsn);
		} catch (Exception ex) {
			ex.printStackTrace();
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		// The body is three request values followed by the three base-class values, as key=value
		// pairs joined by &, with values inserted unchanged.
		StringBuilder ret = new StringBuilder();

		ret.append("tranCode").append("=").append(this.tranCode).append("&")
				.append("merchId").append("=").append(this.merchId).append("&")
				.append("busiId").append("=").append(this.busiId).append("&")
				.append("clmID").append("=").append(this.clmID).append("&")
				.append("marketID").append("=").append(this.marketID)
				.append("&").append("baseInfo").append("=")
				.append(this.baseInfo);
		return ret.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

}
