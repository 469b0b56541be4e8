/*
 * Posts a new delivery address for the current user, taking the user ID from the inherited User
 * and every other field from the Address given to the constructor. Complete parses the reply into
 * a ResultViewModle for the listener's Success. Parse failures and request errors both go through
 * Error, which resends after _delay while retries remain and only then calls Failure. The listener
 * is optional: with none set, results are only logged.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingAddAddressService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingAddAddressService";
	private Address _addressInfo;
	public interface AddAddressServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, ResultViewModle item);

		void Failure(httptaskresult result);
	}

	protected AddAddressServiceLinstener serviceLinstener;

	public AsyncShoppingAddAddressService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, Address address_info) {
		super("/api/user/addAddress.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this._addressInfo = address_info;
	}

	/**
	 * Each retry spends one of _count. When the timer fires, the resend is a message posted to the
	 * handler from getHttpTaskHandler. An exception while posting is printed and not reported, so
	 * that retry then ends without a Failure callback.
	 */
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Failure(result);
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
		ResultViewModle item;
		// A response that is not a JSON string becomes an error, with the exception's message in
		// result.Message, and may then be retried.
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		/*添加收获地址
		 *用户ID userID 
		 *地址userAddress
		 *邮编postalCode
		 *省份ID province
		 *城市ID city
		 *收货人userName
		 *电话phoneNumber
		 *地区ID area
		 *座机telNumber
		 *区号telAreaCode
		 *是否默认ismyprimaryaddress
		 */
		StringBuilder sb = new StringBuilder();
		// _addressInfo must be non-null here, since every field below reads from it; the
		// constructor stores it without a check.
		sb.append("userID=").append(User.userID);
		// Address fields are form-encoded, and a null one is sent as the text "null".
		sb.append("&userAddress=").append(encode(_addressInfo.userAddress));
		sb.append("&postalCode=").append(encode(_addressInfo.postalCode));
		sb.append("&province=").append(encode(_addressInfo.provinceId));
		sb.append("&city=").append(encode(_addressInfo.cityId));
		sb.append("&userName=").append(encode(_addressInfo.userName));
		sb.append("&phoneNumber=").append(encode(_addressInfo.phoneNumber));
		sb.append("&area=").append(encode(_addressInfo.areaId));
		sb.append("&telNumber=").append(encode(_addressInfo.telNumber));
		sb.append("&telAreaCode=").append(encode(_addressInfo.telAreaCode));
		// The primary-address flag is appended without an encode call, in StringBuilder's text
		// form for its type.
		sb.append("&ismyprimaryaddress=").append(_addressInfo.ismyprimaryaddress);
		sb.append("&clmID=").append(clmID);
		sb.append("&marketID=").append(marketID);
		sb.append("&baseInfo=").append(baseInfo);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// No query parameters: every value this service sends is built in initPostParams.
		return "";
	}

	public void setAddAddressServiceLinstener(AddAddressServiceLinstener l) {
		serviceLinstener = l;
	}
}
