/*
 * Reads the amount due on a scanned bill.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条形码账单的应缴金额payAmount；returnCode为"0000"时成功
 */
public class LifeCostViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public String payAmount;

	public LifeCostViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		// payAmount stays null, not "", when the key is absent, so a caller must test for null
		// before using it.
		if (jsn.has("payAmount")) {
			payAmount = jsn.getString("payAmount");
		}
	}
}
