/*
 * Reads combinOrderId after the base class has handled the same JSON; the field stays null when
 * the key is absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCombine extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String combinOrderId;
	
	public OrderCombine(JSONObject js) throws JSONException {
		super(js);
		if(js.has("combinOrderId")) {
			this.combinOrderId = js.getString("combinOrderId");
		}
		
	}

}
