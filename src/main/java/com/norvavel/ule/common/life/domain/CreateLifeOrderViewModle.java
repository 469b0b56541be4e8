/*
 * Reads the order-creation reply and builds a CreateLifeOrder from its "order" object when that
 * key is present.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活缴费下单结果；returnCode为"0000"时order是新订单
 */
public class CreateLifeOrderViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public CreateLifeOrder order;

	public CreateLifeOrderViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		// Without an "order" key the field stays null, so callers must check it. An order object
		// that lacks esc_orderid throws.
		if (jsn.has("order")) {
			order = new CreateLifeOrder(jsn.getJSONObject("order"));
		}
	}
}
