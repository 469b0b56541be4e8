/*
 * Reads the balance as text after the base class parses the result part; uleCardBalance is empty,
 * not null, when the key is absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户已绑定邮乐卡的余额合计
 */
public class UserBalanceInfo extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String uleCardBalance;

	public UserBalanceInfo(JSONObject jsn) throws JSONException {
		super(jsn);
		uleCardBalance = jsn.optString("uleCardBalance");
	}
}
