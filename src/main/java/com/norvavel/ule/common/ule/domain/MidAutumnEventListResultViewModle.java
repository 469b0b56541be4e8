/*
 * Parses a channel's flash-sale list: each object in activity becomes a
 * MidAutumnEventResultViewModle, in array order.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个渠道的秒杀活动列表，每个活动带着它的商品
 */
public class MidAutumnEventListResultViewModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MidAutumnEventResultViewModle> activity = new ArrayList<MidAutumnEventResultViewModle>();

	public MidAutumnEventListResultViewModle(JSONObject jsn) throws JSONException {
		JSONArray data = jsn.optJSONArray("activity");
		// An absent activity array gives an empty list; a non-object element makes getJSONObject
		// throw JSONException, so no list is returned at all.
		for (int i = 0; data != null && i < data.length(); i++) {
			activity.add(new MidAutumnEventResultViewModle(data.getJSONObject(i)));
		}
	}
}
