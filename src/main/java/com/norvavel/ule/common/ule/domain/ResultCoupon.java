/*
 * Parses coupon checks: the base class reads the result part and each couponList element becomes a
 * coupon holding its status and amount.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券校验结果：status为"1"的券可用，amount是抵扣金额
 */
public class ResultCoupon extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public ArrayList<coupon> couponList = new ArrayList<coupon>();

	public ResultCoupon(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("couponList");
		for (int i = 0; data != null && i < data.length(); i++) {
			couponList.add(new coupon(data.getJSONObject(i)));
		}
	}

	/**
	 * coupon is an inner class, so each instance is tied to the ResultCoupon that built it; amount
	 * defaults to "0" when absent.
	 */
	public class coupon {
		public String status, amount;

		public coupon(JSONObject jsn) {
			status = jsn.optString("status");
			amount = jsn.optString("amount", "0");
		}
	}
}
