/*
 * Reads the optional code and msg strings from a JSON reply. Their empty-string initializers run
 * before the constructor body, so a missing key leaves "".
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MinAutumnPromoPayTypeMoblieModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public MinAutumnPromoPayTypeMoblieModle(JSONObject jsn) throws JSONException {
		if(jsn.has("code")){
			code = jsn.optString("code");
		}
		if(jsn.has("msg")){
			msg = jsn.optString("msg");
		}
	}
	
	public String code = "";
	public String msg = "";
}
