/*
 * Posts an order payment with a Ule card number and password to the payment endpoint and returns a
 * BindUleCardResult to an optional listener. The sign is computed by the caller and passed in;
 * buildSignParam only gives the text to be signed. The base class calls Start, then Complete or
 * Error. Complete turns an unparsable body into an Error call. Error reports Failure once retry()
 * returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BindUleCardResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Pays an order with a Ule card given by number and password, binding it to the user when isBind is
 * "1". The sign is SignEnc of buildSignParam with the app secret.
 */
public class AsyncShoppingUleCardBindPayService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingUleCardBindPayService";
	/**
	 * Success carries the parsed BindUleCardResult, and Failure fires only when no retry is made.
	 */
	public interface onBindUleCardResultServiceLinstener {
		public void Success(httptaskresult result, BindUleCardResult item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * Null until setOnBindUleCardResultServiceLinstener is called, and every callback checks it.
	 */
	protected onBindUleCardResultServiceLinstener serviceLinstener;
	private String _orderId;
	private String _cardNo;
	private String _cardPwd;
	private String _isBind;
	/**
	 * The signature is stored as given and sent as the sign field. This class does not compute or
	 * verify it.
	 */
	private String _sign;
	private String _payChannel;
	private String _referceOrderId;
	private String _friendPayAmount;

	public AsyncShoppingUleCardBindPayService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String orderId, String cardNo, String cardPwd, String isBind, String sign, String payChannel, String referceOrderId, String friendPayAmount) {
		super("/api/payment/uleCardBindPay.do", Server, app, user, device, clm_id, market_id, base_info);
		_orderId = orderId;
		_cardNo = cardNo;
		_cardPwd = cardPwd;
		_isBind = isBind;
		_sign = sign;
		_payChannel = payChannel;
		_referceOrderId = referceOrderId;
		_friendPayAmount = friendPayAmount;
	}

	/** The signed text: the card, its password, the order, the bind flag and the user, joined by "|". */
	public static String buildSignParam(String cardNo, String cardPwd, String orderId, String isBind, String userID) {
		return cardNo + "|" + cardPwd + "|" + orderId + "|" + isBind + "|" + userID;
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (null != serviceLinstener) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		BindUleCardResult item;
		try {
			// A cast, JSON or model error is reported through Error with its message.
			item = new BindUleCardResult(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Eleven name/value pairs. The user id comes from the inherited User, and the rest are the
		// constructor arguments and the shared fields.
		String[] kv = { "userID", User.userID, "orderId", _orderId, "cardNo", _cardNo, "cardPwd", _cardPwd, "isBind", _isBind, "sign", _sign, "payChannel", _payChannel, "referceOrderId", _referceOrderId, "friendPayAmount", _friendPayAmount, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each value is UTF-8 URL-encoded, so a card password such as "a+b" is sent as
				// "a%2Bb". Null values are sent as "null".
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the body keeps only the pairs built up to that point.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setOnBindUleCardResultServiceLinstener(onBindUleCardResultServiceLinstener l) {
		serviceLinstener = l;
	}

}
