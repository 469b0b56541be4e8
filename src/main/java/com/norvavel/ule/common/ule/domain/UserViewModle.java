/*
 * Parses a login response: after the base class reads the result part, the fields of the userInfo
 * object are copied one by one into a fresh UserInfo.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果：成功时userInfo里是登录的用户
 */
public class UserViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public UserInfo UserInfo = new UserInfo();

	public UserViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONObject u = jsn.optJSONObject("userInfo");
		// Without a userInfo object the UserInfo keeps whatever its own constructor set; inside
		// it, each missing key becomes an empty string.
		if (u != null) {
			UserInfo.userID = u.optString("userID");
			UserInfo.userName = u.optString("userName");
			UserInfo.userEmail = u.optString("userEmail");
			UserInfo.userMobile = u.optString("userMobile");
			UserInfo.userToken = u.optString("userToken");
			UserInfo.userIconUrl = u.optString("userIconUrl");
			UserInfo.bindMobile = u.optString("bindMobile");
			UserInfo.openfireName = u.optString("openfireName");
			UserInfo.openfirePwd = u.optString("openfirePwd");
		}
	}
}
