/*
 * Reads whether a mobile number is registered: the base class parses the result part and hasRegist
 * is copied as text, empty when absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	/** "1": the mobile number is registered, "0": it is not. */
	public String hasRegist = "";

	public RegisterCheckModle(JSONObject jsn) throws JSONException {
		super(jsn);
		hasRegist = jsn.optString("hasRegist");
	}
}
