/*
 * Wraps the reply's orderInfo object in an OrderDetail. If the key is missing or that constructor
 * throws, the stack trace is printed and orderInfo stays null.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = 2472200065503771995L;
	
	public OrderDetail orderInfo;
	
	public OrderDetailViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		
		try
		{
			this.orderInfo = new OrderDetail(jsn.getJSONObject("orderInfo"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
