/*
 * Collects the response's "addressInfo" array into Address objects and tolerates bad data at two
 * levels.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = -8548967531258636924L;
	
	public List<Address> addressInfo  = new ArrayList<Address>();
	
	/**
	 * 地址列表
	 */
	public AddressListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// A missing addressInfo is caught by the outer handler and leaves the list empty. An
			// entry missing a required Address key is logged and skipped by the inner handler.
			JSONArray data = jsn.getJSONArray("addressInfo");			
			for (int i = 0; i < data.length(); i++) {
				try{
					addressInfo.add(new Address(data.getJSONObject(i)));
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
