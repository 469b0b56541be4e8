/*
 * Reads the nested "addressInfo" object into a single Address.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = -7489983530939276756L;
	
	public Address addressInfo  ;
	
	/**
	 * 地址信息
	 */
	public AddressViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// If the object or any required Address key is missing, the exception is logged and
			// addressInfo stays null, so callers must check it.
			addressInfo =new Address(jsn.getJSONObject("addressInfo")) ;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
