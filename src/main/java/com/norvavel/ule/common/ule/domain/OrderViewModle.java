/*
 * Parses a new-order reply by handing the order object, when the key exists, to the Order
 * constructor after the base fields are read.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建的订单：order在没有"order"时为null
 */
public class OrderViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public Order order;

	public OrderViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.has("order")) {
			order = new Order(jsn.getJSONObject("order"));
		}
	}
}
