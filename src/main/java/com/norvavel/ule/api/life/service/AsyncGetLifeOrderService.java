/*
 * Requests a page of a user's bill-payment orders from "/api/lifecost/getPayLifeList.do". The
 * request is filtered by bill number, payment status, sub type, creation date range and order
 * type. All filters and the paging pair startIndex and pageSize are kept as strings and posted
 * unchanged, along with the base class's clmID, marketID and baseInfo. Complete turns the response
 * into a LifeOrdersViewModle for the listener's Success. Errors, including a response that fails
 * to parse, go through the retry logic in Error before Failure is reported.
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
import com.norvavel.ule.common.life.domain.LifeOrdersViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 获取缴费生活订单 -- 历史订单接口
 * 
 */
public class AsyncGetLifeOrderService extends BaseAsyncService {

	private static final String TAG = "AsyncGetLifeOrderService";
	/**
	 * 用户号
	 */
	public String userID;
	/**
	 * 缴费号码
	 */
	public String billKey;
	/**
	 * 支付状态
	 */
	public String status;
	/**
	 * 缴费类型
	 */
	public String subType;
	/**
	 * 记录开始日期
	 */
	public String createTimeStart;
	/**
	 * 记录结束日期
	 */
	public String createTimeEnd;
	/**
	 * 当前页第一条数据的位置
	 */
	public String startIndex;
	/**
	 * 每页返回数据量
	 */
	public String pageSize;
	/**
	 * 订单类型
	 */
	public String orderType;
	/**
	 * Stays null until setGetLifeOrderServiceLinstener is called; until then every callback is
	 * skipped after logging.
	 */
	protected GetLifeOrderServiceLinstener serviceLinstener;

	public void setGetLifeOrderServiceLinstener(
			GetLifeOrderServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface GetLifeOrderServiceLinstener {
		public void Start(final httptaskresult result);

		public void Failure(final httptaskresult result);

		public void Success(final httptaskresult result,
				final LifeOrdersViewModle item);
	}

	/**
	 * Nothing is validated or converted here: the dates, paging values and filters are stored as
	 * given, and a null argument is later posted as the text null.
	 */
	public AsyncGetLifeOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id, String bill_key, String status,
			String sub_type, String create_time_start,
			String create_time_end, String start_index, String page_size, String orderType) {
		super("/api/lifecost/getPayLifeList.do", Server, app, user, device, clm_id,
				market_id, base_info);
		userID = user_id;
		billKey = bill_key;
		this.status = status;
		this.subType = sub_type;
		createTimeStart = create_time_start;
		createTimeEnd = create_time_end;
		startIndex = start_index;
		pageSize = page_size;
		this.orderType	=	orderType;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Retries depend on base-class state. With retries enabled and _count at 1, the first
		// error schedules one resend and takes _count to 0, so a second error calls Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// Each retry gets its own single-use Timer, which waits _delay milliseconds. It is
			// cancelled in finally so its thread ends whether or not posting MSG_RESEND succeeds.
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
		LifeOrdersViewModle item = null;
		UleLog.debug(TAG, "Complete");
		// A non-string response, invalid JSON or a model constructor exception is routed to Error
		// with the exception message, never to Success.
		try {

			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new LifeOrdersViewModle(jsn);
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
		// Key order is fixed: the filters, then startIndex, pageSize and orderType, then clmID,
		// marketID and baseInfo. Each pair is key=value, with & between pairs.
		StringBuilder result = new StringBuilder();
		result.append("userID").append("=").append(this.userID).append("&")
				.append("billKey").append("=").append(this.billKey).append("&")
				.append("status").append("=").append(this.status)
				.append("&").append("subType").append("=")
				.append(this.subType).append("&").append("createTimeStart")
				.append("=").append(this.createTimeStart).append("&")
				.append("createTimeEnd").append("=")
				.append(this.createTimeEnd).append("&")
				.append("startIndex").append("=").append(this.startIndex)
				.append("&").append("pageSize").append("=")
				.append(this.pageSize)
				.append("&").append("orderType").append("=")
				.append(this.orderType)
				.append("&").append("clmID").append("=").append(this.clmID)
				.append("&").append("marketID").append("=")
				.append(this.marketID).append("&").append("baseInfo")
				.append("=").append(this.baseInfo);
		return result.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

}
