/*
 * Parses a result response and turns a nested "loginInfos" object into a LoginInfo. When the key
 * is missing or parsing fails, loginInfo stays null.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModle extends ResultViewModle {

	public LoginInfo loginInfo;

	public LoginViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			if (jsn.has("loginInfos")) {
				this.loginInfo = new LoginInfo(jsn.getJSONObject("loginInfos"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
