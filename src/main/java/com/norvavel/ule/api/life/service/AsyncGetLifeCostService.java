/*
 * Posts a bill key, company id, entered amount and invoice title, with clmID, marketID and
 * baseInfo, to getLifeCost.do. The answer is parsed into a LifeCostViewModle for the listener's
 * Success. getData() drives Start, then Complete or Error, on the main thread. A body that does
 * not parse is passed to Error, which resends while retry() has resends left and then calls
 * Failure.
 */
package com.norvavel.ule.api.life.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.life.domain.LifeCostViewModle;

import org.json.JSONObject;

/**
 * Asks what a bar-code bill of a company costs; the payAmount of the answer is checked against the amount entered.
 */
public class AsyncGetLifeCostService extends BaseAsyncService {

	private static final String TAG = "AsyncGetLifeCostService";
	/** 条形码 */
	private String billKey;
	/** 缴费单位 */
	private String companyId;
	/** 输入的金额 */
	private String amount;
	/** 发票抬头 */
	private String invoiceTitle;

	protected GetLifeCostServiceLinstener serviceLinstener;

	public interface GetLifeCostServiceLinstener {
		public void Start(httptaskresult result);

		public void Failure(httptaskresult result);

		public void Success(httptaskresult result, LifeCostViewModle item);
	}

	public AsyncGetLifeCostService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String bill_key, String company_id, String amount, String invoice_title) {
		super("/api/lifecost/getLifeCost.do", Server, app, user, device, clm_id, market_id, base_info);
		billKey = bill_key;
		companyId = company_id;
		this.amount = amount;
		invoiceTitle = invoice_title;
	}

	public void setGetLifeCostServiceLinstener(GetLifeCostServiceLinstener l) {
		serviceLinstener = l;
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
	}

	@Override
	public void Complete(httptaskresult result) {
		LifeCostViewModle item = null;
		try {
			// A JSON error or a Bitmap response lands in the catch, where its message is stored
			// and the Error path, with its resends, takes over.
			item = new LifeCostViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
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
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() runs first and spends one resend whenever one is left, even with no listener
		// set. Failure is reached only when retry() returns false.
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// The four bill fields pass through encode(), so a title such as "A&B Ltd" is sent as
		// A%26B+Ltd and cannot split the form. A null field becomes "null".
		sb.append("billKey=").append(encode(billKey)).append("&");
		sb.append("companyId=").append(encode(companyId)).append("&");
		sb.append("amount=").append(encode(amount)).append("&");
		sb.append("invoiceTitle=").append(encode(invoiceTitle)).append("&");
		// clmID, marketID and baseInfo are appended exactly as given, without encode(), as in the
		// other services.
		sb.append("clmID=").append(clmID).append("&marketID=").append(marketID).append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
}
