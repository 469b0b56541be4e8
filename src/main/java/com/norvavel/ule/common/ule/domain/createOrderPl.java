/*
 * Parses an order result: after the base class reads the result part, each orderArray element
 * becomes an order holding its esc_orderid, in array order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单结果：每个店铺一个订单，esc_orderid是订单号
 */
public class createOrderPl extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public ArrayList<order> orderArray = new ArrayList<order>();

	public createOrderPl(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("orderArray");
		for (int i = 0; data != null && i < data.length(); i++) {
			orderArray.add(new order(data.getJSONObject(i)));
		}
	}

	/**
	 * order is an inner class, so instances need an enclosing createOrderPl; esc_orderid is empty
	 * when absent.
	 */
	public class order {
		public String esc_orderid;

		public order(JSONObject jsn) {
			esc_orderid = jsn.optString("esc_orderid");
		}
	}
}
