/*
 * Copies the fields of one recharge order from JSON; every key is optional, and a missing one
 * leaves an empty string.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个手机充值订单
 */
public class RechargeOrdersInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String escOrderid = "";
	public String amount = "";
	public String supportBuyType = "";
	/** 充值号码、面额名称、数量、状态("3"未支付、"7"已支付)和下单时间 */
	public String mobile = "", prdName = "", prdNum = "", status = "", orderCreateTime = "";

	public RechargeOrdersInfo(JSONObject jsn) throws JSONException {
		escOrderid = jsn.optString("escOrderid");
		amount = jsn.optString("amount");
		supportBuyType = jsn.optString("supportBuyType");
		mobile = jsn.optString("mobile");
		prdName = jsn.optString("prdName");
		prdNum = jsn.optString("prdNum");
		// status is kept as the raw text the server sends, so comparisons must use the string
		// values "3" and "7" with equals.
		status = jsn.optString("status");
		orderCreateTime = jsn.optString("orderCreateTime");
	}
}
