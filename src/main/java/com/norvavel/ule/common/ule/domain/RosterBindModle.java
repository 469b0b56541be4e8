/*
 * Reads the mobile binding state; bind is kept as text and defaults to "false" when absent, so
 * callers compare it as a string; mobile is empty when absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定状态：bind为"true"时mobile是绑定的手机号
 */
public class RosterBindModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public String bind = "false";
	public String mobile = "";

	public RosterBindModle(JSONObject jsn) throws JSONException {
		super(jsn);
		bind = jsn.optString("bind", "false");
		mobile = jsn.optString("mobile");
	}
}
