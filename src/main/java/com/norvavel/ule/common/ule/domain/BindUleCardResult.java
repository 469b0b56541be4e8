/*
 * Reads the optional strings amount and operateType from the response.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUleCardResult extends ResultViewModle{
	
	
	/**
	 * 金额
	 */
	public String amount = "";
	/**
	 * operateType = 10010 ：绑定成功 operateType = 10011 ：重复绑定
	 */
	public String operateType = "";

	private static final long serialVersionUID = 1L;

	public BindUleCardResult(JSONObject obj) throws JSONException {
		super(obj);
		// Absent keys keep the "" defaults, so operateType can be compared with equals without a
		// null check.
		if (obj.has("amount")) {
			amount = obj.getString("amount");
		}

		if (obj.has("operateType")) {
			operateType = obj.getString("operateType");
		}

	}

}
