/*
 * Reads the chat account name and password from a service reply after the base class parses the
 * shared result fields; either value is an empty string when its key is missing.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服（openfire）的帐号和密码
 */
public class GetQQInfoModel extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String openfireName = "";
	public String openfirePwd = "";

	public GetQQInfoModel(JSONObject jsn) throws JSONException {
		super(jsn);
		openfireName = jsn.optString("openfireName");
		openfirePwd = jsn.optString("openfirePwd");
	}
}
