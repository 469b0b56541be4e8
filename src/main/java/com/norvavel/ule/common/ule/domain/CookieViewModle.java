/*
 * Reads a single value string from a response after the base result fields. value stays null when
 * the key is absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieViewModle extends ResultViewModle{
	 private static final long serialVersionUID = 5716113216514937378L;
	 public String value;
	public CookieViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.has("value")){
			this.value = jsn.optString("value");
		}
	}
}
