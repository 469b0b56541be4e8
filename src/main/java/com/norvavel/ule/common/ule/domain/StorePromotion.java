/*
 * Reads a shop promotion from JSON into an optional EventInfo and a list of LargessInfo, each
 * largess element in array order.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺促销：活动event和它给的优惠largess；null的JSON得到空的促销
 */
public class StorePromotion implements Serializable {
	private static final long serialVersionUID = 1L;

	public EventInfo event;
	public List<LargessInfo> largess = new ArrayList<LargessInfo>();

	public StorePromotion(JSONObject jsn) throws JSONException {
		if (jsn == null) {
			return;
		}
		// When event is present it must be a JSON object, otherwise getJSONObject throws
		// JSONException.
		if (jsn.has("event")) {
			event = new EventInfo(jsn.getJSONObject("event"));
		}
		JSONArray data = jsn.optJSONArray("largess");
		for (int i = 0; data != null && i < data.length(); i++) {
			largess.add(new LargessInfo(data.getJSONObject(i)));
		}
	}
}
