/*
 * Parses the list of areas opened for a payment kind into LifeArea entries, in array order.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某种缴费开通的地区；returnCode为"0000"时成功
 */
public class LifeAreaViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public List<LifeArea> lifeInfo = new ArrayList<LifeArea>();

	public LifeAreaViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		JSONArray data = jsn.optJSONArray("lifeInfo");
		// An absent "lifeInfo" leaves the list empty. Any entry missing code, or any non-object
		// entry, throws, and no partial model is returned.
		for (int i = 0; data != null && i < data.length(); i++) {
			lifeInfo.add(new LifeArea(data.getJSONObject(i)));
		}
	}
}
