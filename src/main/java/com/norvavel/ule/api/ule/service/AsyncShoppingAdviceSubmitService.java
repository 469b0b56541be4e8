/*
 * Submits a user's feedback text together with contact and identity fields, and reports the
 * server's ResultViewModle to a listener. The constructor stores seven form values. initPostParams
 * pairs them with the inherited clmID, marketID and baseInfo and URL-encodes each value as UTF-8.
 * Complete parses the response JSON and calls Success. A parse failure is sent to Error, which
 * calls Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sends the user's feedback with a contact (email or mobile number).
 */
public class AsyncShoppingAdviceSubmitService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingAdviceSubmitService";
	private String userID;
	private String userName;
	private String email;
	private String mobile;
	private String address;
	private String hopeServiceType;
	private String content;

	public interface AdviceSubmitServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * Set through setAdviceSubmitServiceLinstener; while it is null, Start, Success and Failure
	 * are all skipped.
	 */
	protected AdviceSubmitServiceLinstener serviceLinstener;

	public AsyncShoppingAdviceSubmitService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String userID, String userName, String email, String mobile, String address, String hopeServiceType, String content) {
		super(ConstData.API_URL_adviceSubmit, Server, app, user, device, clm_id, market_id, base_info);
		this.userID = userID;
		this.userName = userName;
		this.email = email;
		this.mobile = mobile;
		this.address = address;
		this.hopeServiceType = hopeServiceType;
		this.content = content;
	}

	public void setAdviceSubmitServiceLinstener(AdviceSubmitServiceLinstener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// When retry() returns true, the listener gets no Failure for this attempt.
		if (!retry() && serviceLinstener != null) {
			serviceLinstener.Failure(result);
		}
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
	public void Complete(httptaskresult result) {
		ResultViewModle item = null;
		try {
			// A failed cast or unparsable JSON puts the exception message in result.Message and
			// goes to Error instead of Success.
			item = new ResultViewModle(new JSONObject((String) result.Response));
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
	protected String initPostParams() {
		// Keys and values alternate in one array, so its length must stay even; a new field needs
		// its name and its value added side by side.
		String[] kv = { "userID", userID, "userName", userName, "email", email, "mobile", mobile, "address", address, "hopeServiceType", hopeServiceType, "content", content, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each pair after the first gets a leading &. A value such as "a b&c" is sent as
				// a+b%26c, and a null value becomes the text null before encoding.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the pairs built so far are still returned as the body.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Everything goes in the body, so the query part is empty.
		return "";
	}
}
