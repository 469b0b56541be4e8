/*
 * Sends a bank card holder's identity and card data to ask for a binding code, and reports the
 * server's ResultViewModle to a listener. The nested BindBanckCardInfo holds these values; the
 * constructor keeps one instance. initPostParams reads that instance each time it builds the form
 * body. Complete parses the response JSON and calls Success. A parse failure goes to Error, where
 * Failure fires only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the bank to send the code for binding a post bank card to the card's mobile number.
 */
public class AsyncShoppingBindBankCodeService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingBindBankCodeService";
	public interface BindBankCodeServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
	}
	protected BindBankCodeServiceLinstener serviceLinstener;
	/**
	 * The reference is kept, so changes to its public fields after construction show up in the
	 * next body that initPostParams builds.
	 */
	private BindBanckCardInfo _info;

	public AsyncShoppingBindBankCodeService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, BindBanckCardInfo info) {
		super("/api/payment/getCodeForBindBankCard.do", Server, app, user, device, clm_id, market_id, base_info);
		_info = info;
	}

	/** The card and its holder; needPay, amount and orderId when the binding also pays an order. */
	public static class BindBanckCardInfo {
		/**
		 * The fields are public and mutable; the same instance can be handed to
		 * AsyncShoppingBindBankPayService later.
		 */
		public String userID;
		public String userName;
		public String userMobile;
		public String certType;
		public String certNo;
		public String cardNo;
		/**
		 * Sent as the text true or false via String.valueOf.
		 */
		public boolean needPay;
		public String amount;
		public String orderId;

		public BindBanckCardInfo(String userID, String userName, String userMobile, String certType,
				String certNo, String cardNo, boolean needPay, String amount, String orderId) {
			this.userID = userID;
			this.userName = userName;
			this.userMobile = userMobile;
			this.certType = certType;
			this.certNo = certNo;
			this.cardNo = cardNo;
			this.needPay = needPay;
			this.amount = amount;
			this.orderId = orderId;
		}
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
		ResultViewModle item;
		try {
			// An exception from the cast or the JSON constructor puts its message in
			// result.Message and routes to Error, so Success is skipped.
			item = new ResultViewModle(new JSONObject((String) result.Response));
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
		// When retry() returns true, the listener hears nothing for this error.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Eighteen entries form nine name and value pairs. The card fields come first, then clmID,
		// marketID and baseInfo. A null amount or orderId is sent as the text null.
		String[] kv = { "userID", _info.userID, "userName", _info.userName, "userMobile", _info.userMobile, "certType", _info.certType, "certNo", _info.certNo, "cardNo", _info.cardNo, "needPay", String.valueOf(_info.needPay), "amount", _info.amount, "orderId", _info.orderId, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each value is URL-encoded as UTF-8. A cardNo with a space, such as "62 01", goes
				// out as 62+01.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the partly built body is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setBindBankCodeServiceLinstener(BindBankCodeServiceLinstener l) {
		serviceLinstener = l;
	}

}
