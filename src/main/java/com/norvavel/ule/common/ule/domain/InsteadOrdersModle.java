package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代付订单列表；调用方只读返回码
 */
public class InsteadOrdersModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public InsteadOrdersModle(JSONObject jsn) throws JSONException {
		super(jsn);
	}
}
