/*
 * Parses an order-creation reply: code and msg are copied as text, then each object in orders
 * becomes a MinAutumnOrder.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中秋秒杀下单结果：code为"0000"时orders是生成的订单
 */
public class MinAutumnCreateOrderModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code = "";
	public String msg = "";
	public List<MinAutumnOrder> orders = new ArrayList<MinAutumnOrder>();

	public MinAutumnCreateOrderModle(JSONObject jsn) throws JSONException {
		code = jsn.optString("code");
		msg = jsn.optString("msg");
		JSONArray data = jsn.optJSONArray("orders");
		// Orders are parsed regardless of code; a missing orders key leaves the list empty, and
		// one element lacking escOrderId makes the whole constructor throw.
		for (int i = 0; data != null && i < data.length(); i++) {
			orders.add(new MinAutumnOrder(data.getJSONObject(i)));
		}
	}
}
