/*
 * Sends card, holder and order data to ask for a payment code, and hands the server's answer to a
 * listener as a BindPayCodeViewNewModle. The constructor stores nine values. initPostParams
 * URL-encodes them, followed by the inherited clmID, marketID and baseInfo. Complete parses the
 * response JSON. Parse failures go to Error, which reports Failure only when retry() returns
 * false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BindPayCodeViewNewModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the bank to send the code for binding a post bank card and paying an order with it; the
 * answer carries the request serial and the amount.
 */
public class AsyncShoppingBindPayCodeNewService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingBindPayCodeNewService";
	public interface BindPayCodeNewServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, BindPayCodeViewNewModle item);
		public void Failure(httptaskresult result);
	}
	/**
	 * Stays null until setBindPayCodeNewServiceLinstener runs; each callback checks it first.
	 */
	protected BindPayCodeNewServiceLinstener serviceLinstener;
	private String _userID;
	private String _orderId;
	private String _userName;
	private String _cardNo;
	private String _userMobile;
	private String _certNo;
	private String _channel;
	/**
	 * Sent under the key referceOrderId exactly as spelled here, so the key must not be renamed.
	 */
	private String _referceOrderId;
	private String _friendPayAmount;

	public AsyncShoppingBindPayCodeNewService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String orderId, String userName, String cardNo, String userMobile, String certNo, String channel, String referceOrderId, String friendPayAmount) {
		super("/api/payment/bindPayCodeNew.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_orderId = orderId;
		_userName = userName;
		_cardNo = cardNo;
		_userMobile = userMobile;
		_certNo = certNo;
		_channel = channel;
		_referceOrderId = referceOrderId;
		_friendPayAmount = friendPayAmount;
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
		BindPayCodeViewNewModle item;
		try {
			// A non-String Response or bad JSON leads to Error with the exception message in
			// result.Message; Success is not called.
			item = new BindPayCodeViewNewModle(new JSONObject((String) result.Response));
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
		// A true result from retry() keeps this error from the listener.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Twenty-four entries make twelve pairs, read at i = 0, 2, ... 22. Keep names and values
		// adjacent when editing.
		String[] kv = { "userID", _userID, "orderId", _orderId, "userName", _userName, "cardNo", _cardNo, "userMobile", _userMobile, "certNo", _certNo, "channel", _channel, "referceOrderId", _referceOrderId, "friendPayAmount", _friendPayAmount, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Values are UTF-8 URL-encoded. A friendPayAmount of 10.5 stays 10.5, and a null
				// referceOrderId becomes the text null.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding fails, the partial body is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setBindPayCodeNewServiceLinstener(BindPayCodeNewServiceLinstener l) {
		serviceLinstener = l;
	}

}
