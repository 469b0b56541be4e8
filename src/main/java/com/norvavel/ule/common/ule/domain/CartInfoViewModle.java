/*
 * Wraps the optional "cartInfo" object in a CartInfo. Without the key, cartInfo stays null, so
 * callers must check it before use.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CartInfoViewModle extends ResultViewModle {
	
	
	private static final long serialVersionUID = 1L;

	
	
	public CartInfo cartInfo;
	

	public CartInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if(jsn.has("cartInfo")){
			cartInfo = new CartInfo(jsn.getJSONObject("cartInfo")); 
		}
	}
}
