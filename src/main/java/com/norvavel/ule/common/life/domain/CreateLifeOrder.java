/*
 * Reads a newly created life-payment order from the JSON object it is given.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建的生活缴费订单：order_type是可用的支付方式
 */
public class CreateLifeOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String esc_orderid = "";
	public String order_amount = "";
	public String order_type = "";

	public CreateLifeOrder(JSONObject jsn) throws JSONException {
		// esc_orderid is required, and getString throws JSONException when it is missing, while
		// the amount and payment types fall back to "".
		esc_orderid = jsn.getString("esc_orderid");
		order_amount = jsn.optString("order_amount");
		order_type = jsn.optString("order_type");
	}
}
