/*
 * Pays an order with the user's bound Ule cards and passes the server's BindUleCardResult to a
 * listener. The caller builds the signed text with buildSignParam and passes the finished sign to
 * the constructor along with the order and payment values. initPostParams sends the user id from
 * the inherited User object and URL-encodes every value. Complete parses the response JSON;
 * failures go through Error, which calls Failure only when retry() returns false.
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
 * Pays an order with the Ule cards bound to the user, checked by the pay password. The sign is
 * SignEnc of buildSignParam with the app secret.
 */
public class AsyncShoppingBindUleCard2PayService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingBindUleCard2PayService";
	public interface BindUleCardResultServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, BindUleCardResult item);
		public void Failure(httptaskresult result);
	}
	protected BindUleCardResultServiceLinstener serviceLinstener;
	private String _orderId;
	private String _payPwd;
	/**
	 * Stored and sent as given; this class does not compute or check it.
	 */
	private String _sign;
	private String _payChannel;
	private String _referceOrderId;
	private String _friendPayAmount;

	public AsyncShoppingBindUleCard2PayService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String orderId, String payPwd, String sign, String payChannel, String referceOrderId, String friendPayAmount) {
		super("/api/payment/bindUleCard2Pay.do", Server, app, user, device, clm_id, market_id, base_info);
		_orderId = orderId;
		_payPwd = payPwd;
		_sign = sign;
		_payChannel = payChannel;
		_referceOrderId = referceOrderId;
		_friendPayAmount = friendPayAmount;
	}

	/** The signed text: the order, the pay password and the user, joined by "|". */
	public static String buildSignParam(String orderId, String payPwd, String userID) {
		// Plain concatenation with no escaping: orderId A1, payPwd p and userID u give A1|p|u, and
		// a null part becomes the text null.
		return orderId + "|" + payPwd + "|" + userID;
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
			// Any exception from the cast or the JSON parse puts its message in result.Message and
			// calls Error, not Success.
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
		// Failure is reported only after retry() returns false.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// userID comes from the inherited User rather than a constructor argument, so the sign's
		// userID should match User.userID. Sixteen entries form eight pairs.
		String[] kv = { "userID", User.userID, "orderId", _orderId, "payPwd", _payPwd, "sign", _sign, "payChannel", _payChannel, "referceOrderId", _referceOrderId, "friendPayAmount", _friendPayAmount, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each value is encoded as UTF-8; the first pair gets no leading &.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// On an encoding exception, the pairs written so far are returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setOnBindUleCardResultServiceLinstener(BindUleCardResultServiceLinstener l) {
		serviceLinstener = l;
	}

}
