/*
 * Reads an arrears query reply into plain string fields, with no splitting or arithmetic.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询到的欠费：oweId是逗号分隔的账期，oweAmount1是对应的逗号分隔金额；balanceAmt是预付余额
 */
public class OverDueBillViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public String cstm_name = "";
	public String balanceAmt = "0";
	public String totalAmount = "0";
	public String oweId = "";
	public String oweAmount1 = "";

	public OverDueBillViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		cstm_name = jsn.optString("cstm_name");
		// Both amounts default to "0" when absent. oweId and oweAmount1 stay raw: "p1,p2" with
		// "10.50,20.00" means p1 owes 10.50 and p2 owes 20.00 once a reader splits both strings by
		// position.
		balanceAmt = jsn.optString("balanceAmt", "0");
		totalAmount = jsn.optString("totalAmount", "0");
		oweId = jsn.optString("oweId");
		oweAmount1 = jsn.optString("oweAmount1");
	}
}
