/*
 * Parses the pay-on-behalf order list: the orders array sits inside the orderInfo object, and each
 * entry becomes an InsteadOrder.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代付订单列表：orderInfo.orders 中好友请你代付的订单
 */
public class InsteadOrdersModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public List<InsteadOrder> orders = new ArrayList<InsteadOrder>();

	public InsteadOrdersModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONObject info = jsn.optJSONObject("orderInfo");
		// Either a missing orderInfo or a missing orders array yields an empty list; checking info
		// first avoids calling optJSONArray on null.
		JSONArray data = info == null ? null : info.optJSONArray("orders");
		for (int i = 0; data != null && i < data.length(); i++) {
			orders.add(new InsteadOrder(data.getJSONObject(i)));
		}
	}
}
