/*
 * Creates a top-up order by posting the mobile number, coupon code, amount, user, product
 * category, channel and device token to "/api/order/createRechargeOrder.do". The response is read
 * into the same CreateLifeOrderViewModle type used for bill-payment orders and passed to Success.
 * The request values live in private fields that no method here changes after construction.
 * Progress does nothing, and none of the callbacks log. Error retries by posting MSG_RESEND after
 * _delay while the base class's count allows, then reports Failure. A response that fails to parse
 * goes through the same path.
 */
package com.norvavel.ule.api.life.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.CreateLifeOrderViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMobileChargeCreateOrderService extends BaseAsyncService {
	private String _mobile;
	private String _couponCode;
	private String _amount;
	private String _userID;
	private String _prd_category;
	/**
	 * Both this and deviceToken start as empty strings, but the constructor always overwrites them
	 * with its arguments, which may be null.
	 */
	private String _channel = "";

	private String deviceToken = "";

	/**
	 * Set by setCreateOrderServiceLinstener; a null listener means start, success and failure are
	 * all silently dropped.
	 */
	protected CreateOrderServiceLinstener serviceLinstener;

	public void setCreateOrderServiceLinstener(
			CreateOrderServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface CreateOrderServiceLinstener {
		public void Start(final httptaskresult result);

		public void Failure(final httptaskresult result);

		public void Success(final httptaskresult result,
				final CreateLifeOrderViewModle item);
	}

	/**
	 * 创建充值订单，post方式
	 * 
	 * @param Server
	 *            服务器地址
	 * @param app
	 *            APPINFO对象
	 * @param user
	 *            USERINFO对象
	 * @param device
	 *            DEVICEINFO对象
	 * @param mobile
	 *            充值号码
	 * @param coupon_code
	 *            码券
	 * @param amount
	 *            充值金额
	 * @param user_id
	 *            用户号
	 */
	public AsyncMobileChargeCreateOrderService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, String mobile, String coupon_code,
			String amount, String user_id, String prd_category, String channel, 
			String device_token) {

		super("/api/order/createRechargeOrder.do", Server, app, user, device, clm_id,
				market_id, base_info);

		_mobile = mobile;
		_couponCode = coupon_code;
		_amount = amount;
		_userID = user_id;
		this._prd_category = prd_category;
		_channel = channel;

		this.deviceToken = device_token;
	}

	@Override
	public void Start(httptaskresult result) {
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}

	}

	@Override
	public void Progress(httptaskresult result) {

	}

	@Override
	public void Error(httptaskresult result) {
		// A resend is scheduled only while retries are enabled and _count is positive, and each
		// one spends one unit of _count. For example, a starting _count of 3 allows three resends
		// before the fourth error calls Failure.
		if (_retryAble && _count > 0) {
			_count--;
			// A new Timer is created per retry and cancelled after its one run, so no timer thread
			// is left running.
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
	public void Complete(httptaskresult result) {
		CreateLifeOrderViewModle item = null;
		// If the response is not a string, is not valid JSON, or the model constructor throws, the
		// message is copied into result.Message. Error then decides between retry and Failure.
		try {

			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CreateLifeOrderViewModle(js);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			this.Error(result);
			return;
		}

		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}

	}

	@Override
	protected String initPostParams() {
		// Stored names and posted keys differ: _amount is sent as orderAmount, _couponCode as
		// couponCode and _prd_category as prd_category. Values are appended unchanged, so a null
		// becomes the text null.
		StringBuilder ret = new StringBuilder();
		ret.append("mobile").append("=").append(this._mobile).append("&")
				.append("couponCode").append("=").append(this._couponCode)
				.append("&").append("orderAmount").append("=")
				.append(this._amount).append("&").append("userID").append("=")
				.append(this._userID).append("&").append("prd_category")
				.append("=").append(this._prd_category).append("&").append("channel")
				.append("=").append(this._channel)
				.append("&").append("deviceToken").append("=")
				.append(this.deviceToken).append("&")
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
