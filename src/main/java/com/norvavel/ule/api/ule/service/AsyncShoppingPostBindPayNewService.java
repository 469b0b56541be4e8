/*
 * Sends one form POST that binds a card and pays in the same call, then hands the parsed reply to
 * a single listener. The constructor only stores its arguments. The base class later calls
 * initPostParams, which URL-encodes those values together with clmID, marketID and baseInfo, and
 * initQueryParams adds nothing to the URL. Complete parses the response text into a
 * ResultViewModle, and a reply that fails to parse is sent on to Error, which reports Failure only
 * once retry() returns false. Each callback is skipped while no listener is set, so it has to be
 * set before the request starts.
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
 * Binds a post bank card and pays the order of the code request with it.
 */
public class AsyncShoppingPostBindPayNewService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingPostBindPayNewService";
	/**
	 * Callbacks for the caller. Success gets the reply already parsed, and Failure gets the raw
	 * result once no retry is left.
	 */
	public interface PostBindPayNewServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
	}
	protected PostBindPayNewServiceLinstener serviceLinstener;
	private String _userID;
	private String _amount;
	private String _mobileValidateCode;
	private String _serialNoReq;
	private String _userName;
	private String _cardNo;
	private String _userMobile;
	private String _certNo;
	private String _referceOrderId;
	private String _friendPayAmount;

	/**
	 * No argument is checked here, so any null is carried unchanged into the POST body.
	 */
	public AsyncShoppingPostBindPayNewService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String userID, String amount, String mobileValidateCode, String serialNoReq, String userName, String cardNo, String userMobile, String certNo, String referceOrderId, String friendPayAmount) {
		super("/api/payment/postBindPayNew.do", Server, app, user, device, clm_id, market_id, base_info);
		_userID = userID;
		_amount = amount;
		_mobileValidateCode = mobileValidateCode;
		_serialNoReq = serialNoReq;
		_userName = userName;
		_cardNo = cardNo;
		_userMobile = userMobile;
		_certNo = certNo;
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
		ResultViewModle item;
		try {
			// The response is cast to String before parsing, so a body that is not a String or is
			// not valid JSON throws here and takes the error path instead of Success.
			item = new ResultViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception text replaces result.Message, so a Failure handler can tell a parse
			// failure from a transport failure.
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
		// When retry() returns true, the listener hears nothing for this attempt; Failure fires
		// only after the last one.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Keys and values alternate, so the array length stays even and the loop below always
		// reads whole pairs.
		String[] kv = { "userID", _userID, "amount", _amount, "mobileValidateCode", _mobileValidateCode, "serialNoReq", _serialNoReq, "userName", _userName, "cardNo", _cardNo, "userMobile", _userMobile, "certNo", _certNo, "referceOrderId", _referceOrderId, "friendPayAmount", _friendPayAmount, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// When i is 0 no separator is written; when i is 2, 4 and so on, an ampersand
				// comes first, giving userID=u1&amount=10.00&... String.valueOf turns a null value
				// into the text null before it is encoded.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the pairs appended before the failure are still returned as the
			// body.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setPostBindPayNewServiceLinstener(PostBindPayNewServiceLinstener l) {
		serviceLinstener = l;
	}

}
