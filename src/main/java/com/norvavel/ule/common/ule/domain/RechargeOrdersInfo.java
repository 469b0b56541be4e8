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

	public RechargeOrdersInfo(JSONObject jsn) throws JSONException {
		escOrderid = jsn.optString("escOrderid");
		amount = jsn.optString("amount");
		supportBuyType = jsn.optString("supportBuyType");
	}
}
