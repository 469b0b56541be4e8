package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The count of a user's unpaid orders of one order type.
 */
public class UnPayOrderCountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String orderType = "";
	public String unPayOrderCount = "";

	public UnPayOrderCountInfo(JSONObject jsn) {
		orderType = jsn.optString("orderType");
		unPayOrderCount = jsn.optString("unPayOrderCount");
	}
}
