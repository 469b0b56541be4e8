/*
 * Binds a bank card and pays in one request to "/api/payment/bindAndPayByBankCard.do". Card
 * holder, card and order details come from a BindBanckCardInfo object passed in, and the mobile
 * validation code is passed separately. Complete parses the response into a ResultViewModle for
 * Success. Unlike the other services in this package, Error never retries: any error, including a
 * response that cannot be parsed, goes straight to the listener's Failure.
 */
package com.norvavel.ule.api.life.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import org.json.JSONObject;

/**
 * 用户绑定银行卡并支付服务接口
 * 
 */
public class AsyncUleBindBankPayService extends BaseAsyncService {

	/**
	 * Read field by field in initPostParams, so it must be non-null by then, or building the body
	 * throws a NullPointerException.
	 */
	private AsyncUleBindBankCodeService.BindBanckCardInfo _bindBanckCardInfo;
	private String _mobileValidateCode;

	/**
	 * Set by setBindBankPayServiceLinstener; when null, outcomes are dropped without logging.
	 */
	protected BindBankPayServiceLinstener serviceLinstener;

	public void setBindBankPayServiceLinstener(BindBankPayServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface BindBankPayServiceLinstener {
		public void Start(final httptaskresult result);

		public void Failure(final httptaskresult result);

		public void Success(final httptaskresult result, final ResultViewModle item);
	}

	public AsyncUleBindBankPayService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, AsyncUleBindBankCodeService.BindBanckCardInfo bindBanckCardInfo, String mobile_validate_code) {
		super("/api/payment/bindAndPayByBankCard.do", Server, app, user, device, clm_id,
				market_id, base_info);

		_bindBanckCardInfo = bindBanckCardInfo;
		_mobileValidateCode = mobile_validate_code;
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
		// The first error is final: there is no _count check and no resend, so the listener hears
		// Failure exactly once per error.
		if (serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Complete(httptaskresult result) {
		ResultViewModle item = null;
		// A cast, parse or model failure calls Error, which here means an immediate Failure
		// carrying the exception message.
		try {

			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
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
		// Order: the nine card and order values (userID through orderId) from the card info, then
		// mobileValidateCode, then clmID, marketID and baseInfo. All are joined as key=value with
		// & and inserted unchanged.
		StringBuilder ret = new StringBuilder();
		ret.append("userID").append("=").append(_bindBanckCardInfo.userID)
				.append("&").append("userName").append("=")
				.append(this._bindBanckCardInfo.userName).append("&")
				.append("userMobile").append("=")
				.append(this._bindBanckCardInfo.userMobile).append("&")
				.append("certType").append("=")
				.append(this._bindBanckCardInfo.certType).append("&")
				.append("certNo").append("=")
				.append(this._bindBanckCardInfo.certNo).append("&")
				.append("cardNo").append("=")
				.append(this._bindBanckCardInfo.cardNo).append("&")
				.append("needPay").append("=")
				.append(this._bindBanckCardInfo.needPay).append("&")
				.append("amount").append("=")
				.append(this._bindBanckCardInfo.amount).append("&")
				.append("orderId").append("=")
				.append(this._bindBanckCardInfo.orderId).append("&")
				.append("mobileValidateCode").append("=")
				.append(this._mobileValidateCode).append("&")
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
