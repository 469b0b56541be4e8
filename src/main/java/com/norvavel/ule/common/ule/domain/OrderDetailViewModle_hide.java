/*
 * Follows the same flow with OrderDetailEx. The base class reads the JSON first, then any failure
 * building orderInfo is printed and leaves the field null, so callers must check it.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailViewModle_hide extends ResultViewModle {

	private static final long serialVersionUID = -5332638182468511679L;
	
	public OrderDetailEx orderInfo;
	
	public OrderDetailViewModle_hide(JSONObject jsn) throws JSONException {
		super(jsn);
		try
		{
			this.orderInfo = new OrderDetailEx(jsn.getJSONObject("orderInfo"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
