/*
 * Copies one life-payment order object field by field. Every key except escOrderid is optional and
 * reads as "" when missing.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个生活缴费订单。status如"1""3""4""5""7""9"，classId如"1"条形码、"2"设备识别号、"3"户号，
 * subType是缴费种类("5004"为手机充值)。
 */
public class LifeOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * orderType and order_type come from two different JSON keys and are kept apart. Amounts and
	 * times are kept as the raw strings the reply holds.
	 */
	public String escOrderid = "", status = "", classId = "", subType = "", orderType = "",
			order_type = "", companyId = "", companyName = "", billKey = "", mobile = "",
			accountName = "", amount = "", billAmount = "", orderCreateTime = "",
			buyerPayTime = "", transProvince = "", transCity = "";

	public LifeOrder(JSONObject jsn) throws JSONException {
		// A missing escOrderid throws JSONException, which makes the enclosing LifeOrdersViewModle
		// fail as a whole.
		escOrderid = jsn.getString("escOrderid");
		status = jsn.optString("status");
		classId = jsn.optString("classId");
		subType = jsn.optString("subType");
		orderType = jsn.optString("orderType");
		order_type = jsn.optString("order_type");
		companyId = jsn.optString("companyId");
		companyName = jsn.optString("companyName");
		billKey = jsn.optString("billKey");
		mobile = jsn.optString("mobile");
		accountName = jsn.optString("accountName");
		amount = jsn.optString("amount");
		billAmount = jsn.optString("billAmount");
		orderCreateTime = jsn.optString("orderCreateTime");
		buyerPayTime = jsn.optString("buyerPayTime");
		transProvince = jsn.optString("transProvince");
		transCity = jsn.optString("transCity");
	}
}
