/*
 * Reads whether a payment password is set after the base class parses the result part;
 * isSetPaymentPwd is false when the key is absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否已设置支付密码
 */
public class ResultHaspwdModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public boolean isSetPaymentPwd;

	public ResultHaspwdModle(JSONObject jsn) throws JSONException {
		super(jsn);
		isSetPaymentPwd = jsn.optBoolean("isSetPaymentPwd");
	}
}
