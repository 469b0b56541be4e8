/*
 * Sends an edited delivery address for the current user to /api/user/modifyAddress.do and reads
 * the JSON reply into a ResultViewModle. The base class runs the request and calls Start, Complete
 * or Error. Complete parses the reply, and a parse failure goes through Error like a request
 * failure. Error retries by posting MSG_RESEND while _retryAble is set and _count is positive, and
 * otherwise reports Failure. The Address is kept by reference and only read when initPostParams
 * builds the body, so changes made to it before then are sent.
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

public class AsyncShoppingModifyAddService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingModifyAddService";
	public interface ModifyAddServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected ModifyAddServiceLinstener serviceLinstener;
	/**
	 * Must be non-null, because initPostParams reads a field from it for nearly every parameter.
	 */
	private Address _modAddressInfo;
	
	public AsyncShoppingModifyAddService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device,String clm_id,String market_id,String base_info,Address mod_add_info) {
		super("/api/user/modifyAddress.do", Server, app, user, device, clm_id, market_id, base_info);
		_modAddressInfo = mod_add_info;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Retry budget: with _count at 1, the first failure schedules one resend after _delay
		// milliseconds and the next failure reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling before the work is harmless: Timer.cancel does not stop the task
					// that is already running, it only lets the timer thread finish after it.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, _delay);
		} else {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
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
		UleLog.debug(TAG, "Progress");
	}
	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		ResultViewModle item = null;
		try {
			// Any exception from the cast, the parse or ResultViewModle puts its message in
			// result.Message and routes through Error, which may retry.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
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
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// The address, province, city and area ids are appended as given, while the address text,
		// postal code, name and phone fields go through encode.
		sb.append("addressid=").append(_modAddressInfo.addressId).append("&");
		// The user id comes from the inherited User field, not from the Address.
		sb.append("userID=").append(User.userID).append("&");
		sb.append("userAddress=").append(encode(_modAddressInfo.userAddress)).append("&");
		sb.append("postalCode=").append(encode(_modAddressInfo.postalCode)).append("&");
		sb.append("province=").append(_modAddressInfo.provinceId).append("&");
		sb.append("city=").append(_modAddressInfo.cityId).append("&");
		sb.append("userName=").append(encode(_modAddressInfo.userName)).append("&");
		sb.append("phoneNumber=").append(encode(_modAddressInfo.phoneNumber)).append("&");
		sb.append("area=").append(_modAddressInfo.areaId).append("&");
		sb.append("telNumber=").append(encode(_modAddressInfo.telNumber)).append("&");
		sb.append("telAreaCode=").append(encode(_modAddressInfo.telAreaCode)).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}
	@Override
	protected String initQueryParams() {
		return "";
	}
	
	/**
	 * Replaces any earlier listener; with none set, every outcome is dropped.
	 */
	public void setModifyAddServiceLinstener(ModifyAddServiceLinstener l) {
		serviceLinstener = l;
		
	}

}
