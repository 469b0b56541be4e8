/*
 * Reads the optional strings serialNoReq and amount from the response.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付绑定
 *
 */
public class BindPayCodeViewNewModle extends ResultViewModle {

	private static final long serialVersionUID = -3554489808425240973L;
	public String serialNoReq;
	public String amount;
	
	public BindPayCodeViewNewModle(JSONObject jsn) throws JSONException {
		super(jsn);

		// The has check before optString leaves each field null when its key is absent, whereas
		// optString alone would give an empty string.
		if (jsn.has("serialNoReq")) {
			serialNoReq = jsn.optString("serialNoReq");
		}
		if (jsn.has("amount")) {
			amount = jsn.optString("amount");
		}	

	}

}
