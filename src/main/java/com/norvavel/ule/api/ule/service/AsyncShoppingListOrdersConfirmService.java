/*
 * Posts an order id together with the user's id to the order-confirm endpoint and passes the
 * reply, parsed into a ResultViewModle, to a registered listener. The base service calls Start,
 * Complete and Error. Complete parses the body and falls into Error on any exception. Error
 * resends through the base handler while the retry budget lasts and otherwise reports Failure. The
 * user id is read from the UserInfo argument, so that argument must be non-null when the service
 * is built.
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
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 确认收货
 */
public class AsyncShoppingListOrdersConfirmService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingListOrdersConfirmService";

	public interface ListOrdersConfirmServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	public AsyncShoppingListOrdersConfirmService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String escOrderid) {
		super(ConstData.API_URL_orderConfirm, Server, app, user, device, clm_id, market_id, base_info);
		this.escOrderid = escOrderid;
		// Field initializers run before the constructor body. escOrderid therefore keeps the
		// argument passed here, even though its empty-string initializer is written further down.
		this._userId = user.userID;
	}
	private String escOrderid = "";
	protected ListOrdersConfirmServiceLinstener serviceLinstener = null;
private String _userId;
	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// Each error while _retryAble holds and _count is positive uses up one unit of _count and
		// posts MSG_RESEND after _delay milliseconds. Once _count reaches zero, the listener's
		// Failure fires instead.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
						Message msg = h
								.obtainMessage(MSG_RESEND);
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
		ResultViewModle item = null;

		// A parse failure is printed and handed to Error with result.Message left as it was, so a
		// final Failure carries whatever message the result already held.
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			
			item = new ResultViewModle(js);
		} catch (Exception e) {
			e.printStackTrace();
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
		// The body order is userID, escOrderid, clmID, marketID, baseInfo. The values are joined
		// with & and are not escaped in this method.
		sb.append("userID=").append(_userId).append("&")
		.append("escOrderid=").append(escOrderid).append("&")
		.append("clmID=").append(clmID).append("&")
				.append("marketID=").append(marketID).append("&")
				.append("baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Replaces any earlier listener. Passing null silences all three callbacks.
	 */
	public void onListOrdersConfirmServiceLinstener(
			ListOrdersConfirmServiceLinstener l) {
		this.serviceLinstener = l;
	}
}
