/*
 * Parses one page of the order list: when orderInfo exists it becomes an OrderInfo holding the
 * count string and the parsed Order objects.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表的一页：orderInfo.order_count是总数
 */
public class OrderListViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public OrderInfo orderInfo;

	/**
	 * Non-static inner class, so each OrderInfo keeps a reference to its enclosing
	 * OrderListViewModle.
	 */
	public class OrderInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String order_count = "0";
		public List<Order> orders = new ArrayList<Order>();

		public OrderInfo(JSONObject jsn) throws JSONException {
			// order_count stays a string defaulting to "0"; it is not checked against
			// orders.size().
			order_count = jsn.optString("order_count", "0");
			JSONArray data = jsn.optJSONArray("orders");
			for (int i = 0; data != null && i < data.length(); i++) {
				orders.add(new Order(data.getJSONObject(i)));
			}
		}
	}

	public OrderListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// Without orderInfo the field stays null, so readers must test it before use.
		if (jsn.has("orderInfo")) {
			orderInfo = new OrderInfo(jsn.getJSONObject("orderInfo"));
		}
	}
}
