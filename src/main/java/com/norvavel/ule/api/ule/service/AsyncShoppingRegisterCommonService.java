/*
 * Registers a new account by posting the fields of one RegisterInfoForPostLife and returns the
 * parsed UserViewModle to a listener. The constructor keeps only a reference to that holder, so
 * its public fields are read when initPostParams runs, and any change made to them before then is
 * what gets sent. The body encodes the eight register fields in a fixed order and then appends
 * clmID, marketID and baseInfo. Complete forwards a reply that cannot be parsed to Error, and
 * Error reports Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.UserViewModle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registers a user; the login name and passwords come DES-encrypted as Login sends them.
 */
public class AsyncShoppingRegisterCommonService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingRegisterCommonService";
	/**
	 * Must be non-null before the body is built; initPostParams reads its fields directly and
	 * would throw a NullPointerException.
	 */
	private RegisterInfoForPostLife info;

	public interface RegisterCommonServerListener {
		public void Success(httptaskresult result, UserViewModle item);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);
	}

	/**
	 * Null until the setter is called; each callback checks it first.
	 */
	protected RegisterCommonServerListener serviceLinstener;

	/**
	 * A plain holder with public, mutable fields and no checks, used to carry all the values for
	 * one registration request.
	 */
	public static class RegisterInfoForPostLife {
		public String userEmail;
		public String loginName;
		public String password;
		public String confirmPassword;
		public String userMobile;
		public String nickName;
		public String validateCode;
		public String registerType;

		public RegisterInfoForPostLife(String userEmail, String loginName, String password, String confirmPassword, String userMobile, String nickName, String validateCode, String registerType) {
			this.userEmail = userEmail;
			this.loginName = loginName;
			this.password = password;
			this.confirmPassword = confirmPassword;
			this.userMobile = userMobile;
			this.nickName = nickName;
			this.validateCode = validateCode;
			this.registerType = registerType;
		}
	}

	/**
	 * The info reference is stored, not copied, so the caller still owns the holder and can change
	 * it.
	 */
	public AsyncShoppingRegisterCommonService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, RegisterInfoForPostLife info) {
		super(ConstData.API_URL_registerCommon, Server, app, user, device, clm_id, market_id, base_info);
		this.info = info;
	}

	public void setRegisterCommonServerListener(RegisterCommonServerListener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// retry() runs before the listener check, so a retry can still happen when no listener is
		// set.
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
		UserViewModle item = null;
		try {
			// A successful reply is read as a user model; a parsing exception is turned into a
			// call to Error.
			item = new UserViewModle(new JSONObject((String) result.Response));
		} catch (Exception e) {
			UleLog.excaption(e);
			// The exception message takes the place of result.Message before Error is called.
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
		// Both password and confirmPassword are sent unchanged; this class does not compare them.
		String[] kv = { "userEmail", info.userEmail, "loginName", info.loginName, "password", info.password, "confirmPassword", info.confirmPassword, "userMobile", info.userMobile, "nickName", info.nickName, "validateCode", info.validateCode, "registerType", info.registerType, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Each value is encoded as UTF-8 after String.valueOf, so a null field is sent as
				// the text null.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding exception leaves the body holding only the pairs appended before it.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
}
