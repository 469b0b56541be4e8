/*
 * Reads the avatar address and nickname after the base class parses the result part; either is
 * empty when the server omits it.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户头像地址和昵称
 */
public class UserUrl extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public String userPicUrl = "";
	public String nickname = "";

	public UserUrl(JSONObject jsn) throws JSONException {
		super(jsn);
		userPicUrl = jsn.optString("userPicUrl");
		nickname = jsn.optString("nickname");
	}
}
