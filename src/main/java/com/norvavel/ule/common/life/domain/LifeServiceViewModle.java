/*
 * Parses the companies for one payment kind in one area into LifeService entries, in array order.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个地区某种缴费的单位；returnCode为"0000"时成功，"6101"为该地区不支持
 */
public class LifeServiceViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public List<LifeService> lifeInfo = new ArrayList<LifeService>();

	public LifeServiceViewModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		JSONArray data = jsn.optJSONArray("lifeInfo");
		// An absent "lifeInfo" leaves the list empty rather than null, so a reply other than
		// "0000" can still be iterated. An entry without companyId throws.
		for (int i = 0; data != null && i < data.length(); i++) {
			lifeInfo.add(new LifeService(data.getJSONObject(i)));
		}
	}
}
