/*
 * Requests a page of a user's recharge orders, filtered by status, time range and client name, and
 * passes the parsed RechargeOrdersModle to a listener. The base service calls Start, Complete and
 * Error. initPostParams builds the form body from the constructor's values, and Complete parses
 * the reply. A parse failure falls into Error, which either posts a delayed resend to the base
 * handler or reports Failure once retries are off or exhausted.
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
import com.norvavel.ule.common.ule.domain.RechargeOrdersModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingListRechargeOrdersService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingListRechargeOrdersService";
	private String userID;
	private String orderStatus;
	/**
	 * The paging values are held as Strings, so they are sent exactly as the caller formatted
	 * them, with no numeric check.
	 */
	private String startIndex;
	private String pageSize;
	private String orderBeginTime;
	private String orderEndTime;
	private String clientName;

	public AsyncShoppingListRechargeOrdersService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, 
			String userID,
			String orderStatus,
			String startIndex,
			String pageSize,
			String orderBeginTime,
			String orderEndTime,
			String clientName
			) {
		super(ConstData.API_URL_listRechargeOrders, Server, app, user, device, clm_id, market_id, base_info);
		this.userID = userID;
		this.orderStatus = orderStatus;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		this.orderBeginTime = orderBeginTime;
		this.orderEndTime = orderEndTime;
		this.clientName = clientName;
	}

	/**
	 * When null, Start, Success and Failure are all skipped silently.
	 */
	protected ListRechargeOrdersLinstener serviceLinstener = null;

	@Override
	public void Error(final httptaskresult result) {

		UleLog.debug(TAG, "Error");
		// Retries only while _retryAble holds and _count is above zero, decrementing first. With
		// _count at 3, three errors resend and the fourth reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The Timer is per retry, and cancelling it inside its own task ends its
					// thread.
					timer.cancel();
					try {
						final Handler h = getHttpTaskHandler();
						// 2046 restarts the http task
						final Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (final Exception e) {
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
	public void Progress(final httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(final httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		RechargeOrdersModle item = null;

		// A non-String or malformed body throws here. Its message goes into result.Message before
		// Error runs, so a final Failure shows the parse error.
		try {
			final String content = (String) result.Response;
			final JSONObject jsn = new JSONObject(content);

			item = new RechargeOrdersModle(jsn);
		} catch (final Exception e) {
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
		final StringBuilder sb = new StringBuilder();

		// Order is userID, orderStatus, startIndex, pageSize, orderBeginTime, orderEndTime,
		// clientName, clmID, marketID, baseInfo, appended unescaped. Null fields become the text
		// null.
		sb.append("userID=").append(userID)
		.append("&").append("orderStatus=").append(orderStatus)
		.append("&").append("startIndex=").append(startIndex)
		.append("&").append("pageSize=").append(pageSize)
		.append("&").append("orderBeginTime=").append(orderBeginTime)
		.append("&").append("orderEndTime=").append(orderEndTime)
		.append("&").append("clientName=").append(clientName)
		.append("&").append("clmID=").append(clmID).append("&").append("marketID=").append(marketID).append("&")
				.append("baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setListRechargeOrdersLinstener(final ListRechargeOrdersLinstener l) {
		this.serviceLinstener = l;
	}

	/**
	 * Success receives the parsed model. Failure is raised only from Error, after retries are
	 * disabled or used up.
	 */
	public interface ListRechargeOrdersLinstener {
		public void Success(httptaskresult result, RechargeOrdersModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}
}
