/*
 * Parses one page of life-payment orders together with the overall count, turning each "lifeInfo"
 * object into a LifeOrder. The size of this page is lifeInfo.size().
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活缴费订单的一页：total是总数；returnCode为"0000"时成功
 */
public class LifeOrdersViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public String total = "0";
	public List<LifeOrder> lifeInfo = new ArrayList<LifeOrder>();

	public LifeOrdersViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		// total falls back to "0" when absent, matching its initializer, so a missing count reads
		// as "0" rather than "".
		total = jsn.optString("total", "0");
		JSONArray data = jsn.optJSONArray("lifeInfo");
		for (int i = 0; data != null && i < data.length(); i++) {
			lifeInfo.add(new LifeOrder(data.getJSONObject(i)));
		}
	}
}
