/*
 * Sends a create-order request for a bill payment to "/api/lifecost/createOrder.do" and hands the
 * outcome to a registered listener. The constructors copy the caller's values into public fields.
 * initPostParams later reads those fields, together with the base class's clmID, marketID and
 * baseInfo, into one form-style body. Start, Error and Complete forward to the listener, and
 * Complete parses the response text into a CreateLifeOrderViewModle. Error either schedules a
 * resend while retries remain or reports Failure. Register the listener before the request runs,
 * since each callback skips a null listener and the event is then only logged.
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
import com.norvavel.ule.common.life.domain.CreateLifeOrderViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncCreateLifeOrderService extends BaseAsyncService {

	private static final String TAG = "AsyncCreateLifeOrderService";
	/**
	 * 用户号
	 */
	public String userID;
	/**
	 * 缴费号码
	 */
	public String billKey;
	public String subType;
	/**
	 * 充值金额
	 */
	public String amount;
	public String areaCode;
	/**
	 * 公司ID
	 */
	public String companyId;
	/**
	 * 公司名称
	 */
	public String companyName;
	/**
	 * 缴费类型
	 */
	public String prdCategory;
	/**
	 * 登录名
	 */
	public String loginName;
	public String chargeVoucherType;
	public String chargeType;
	/**
	 * 码券号，可为空
	 */
	public String couponNo;
	/**
	 * 码券面值
	 */
	public String parValue;
	/**
	 * 设备ID
	 */
	public String deviceId;
	/**
	 * Set through setCreateLifeOrderServiceLinstener; while it is null, Start, Failure and Success
	 * are all dropped.
	 */
	protected CreateLifeOrderServiceLinstener serviceLinstener;

	public void setCreateLifeOrderServiceLinstener(
			CreateLifeOrderServiceLinstener l) {
		serviceLinstener = l;
	}

	/**
	 * Start is relayed from the task's Start. Failure fires only once retries are disabled or used
	 * up. Success receives the parsed model together with the raw result.
	 */
	public interface CreateLifeOrderServiceLinstener {
		public void Start(final httptaskresult result);

		public void Failure(final httptaskresult result);

		public void Success(final httptaskresult result,
				final CreateLifeOrderViewModle item);
	}

	/**
	 * Builds a request without a coupon: couponNo and parValue are set to empty strings, so the
	 * body still carries both keys, each followed directly by its equals sign with no value.
	 */
	public AsyncCreateLifeOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id, String bill_key, String sub_type,
			String amount, String area_code, String company_id,
			String company_name, String prdCategory, String login_name,
			String charge_voucher_type, String charge_type, String device_id) {
		super("/api/lifecost/createOrder.do", Server, app, user, device, clm_id,
				market_id, base_info);

		userID = user_id;
		billKey = bill_key;
		subType = sub_type;
		this.amount = amount;
		areaCode = area_code;
		companyId = company_id;
		companyName = company_name;
		this.prdCategory = prdCategory;
		loginName = login_name;
		chargeVoucherType = charge_voucher_type;
		chargeType = charge_type;
		deviceId = device_id;
		couponNo = "";
		parValue = "";
	}
	/**
	 * Same as the coupon-free constructor, but couponNo and parValue are stored and later posted
	 * exactly as passed.
	 */
	public AsyncCreateLifeOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String user_id, String bill_key, String sub_type,
			String amount, String area_code, String company_id,
			String company_name, String prdCategory, String login_name,
			String charge_voucher_type, String charge_type, String device_id, String couponNo, String parValue) {
		super("/api/lifecost/createOrder.do", Server, app, user, device, clm_id,
				market_id, base_info);

		userID = user_id;
		billKey = bill_key;
		subType = sub_type;
		this.amount = amount;
		areaCode = area_code;
		companyId = company_id;
		companyName = company_name;
		this.prdCategory = prdCategory;
		loginName = login_name;
		chargeVoucherType = charge_voucher_type;
		chargeType = charge_type;
		deviceId = device_id;
		this.couponNo = couponNo;
		this.parValue = parValue;
	}
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// A retry is scheduled only while the base class allows retries and _count is positive,
		// and each retry takes one from _count. For example, with _count at 2 the first two errors
		// schedule resends and the third reaches the listener as Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// A fresh Timer per retry runs the task once after _delay milliseconds. Cancelling it
			// in finally lets its background thread end even when fetching the handler or sending
			// the message throws.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						// The timer thread only posts MSG_RESEND to the task's handler; the
						// message is then handled on whatever thread that handler belongs to.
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
			// With no listener registered, the final failure is only logged.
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
		CreateLifeOrderViewModle item = null;
		// Any exception from the String cast, the JSON parse or the model constructor goes to
		// Error with its message in result.Message. A malformed response therefore uses the same
		// retry budget as a transport error, and Success is not called for it.
		try {

			String content = (String) result.Response;
			JSONObject jsn = new JSONObject(content);
			item = new CreateLifeOrderViewModle(jsn);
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
		// Pairs are written as key=value and joined by &, in a fixed order ending with parValue.
		// Values are appended exactly as stored, so a null field appears as the text null.
		StringBuilder result = new StringBuilder();
		result.append("userID").append("=").append(this.userID).append("&")
				.append("billKey").append("=").append(this.billKey)
				.append("&").append("subType").append("=").append(this.subType)
				.append("&").append("amount").append("=")
				.append(this.amount).append("&").append("areaCode").append("=")
				.append(this.areaCode)
				.append("&").append("companyId").append("=")
				.append(this.companyId).append("&").append("companyName")
				.append("=").append(this.companyName).append("&")
				.append("prdCategory").append("=").append(this.prdCategory)
				.append("&").append("loginName").append("=")
				.append(this.loginName).append("&")
				.append("chargeVoucherType").append("=")
				.append(this.chargeVoucherType)
				.append("&").append("chargeType").append("=")
				.append(this.chargeType)
				.append("&").append("clmID").append("=").append(this.clmID)
				.append("&").append("marketID").append("=")
				.append(this.marketID).append("&")
				.append("baseInfo").append("=").append(this.baseInfo)
				.append("&")
				.append("deviceId").append("=")
				.append(this.deviceId)
				.append("&").append("couponNo").append("=")
				.append(this.couponNo).append("&")
				.append("parValue").append("=").append(this.parValue);
		return result.toString();
	}

	@Override
	protected String initQueryParams() {
		// Everything travels in the post body, so the query string is always empty.
		return "";
	}

}
