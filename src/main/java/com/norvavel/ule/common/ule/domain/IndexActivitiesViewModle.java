/*
 * Parses the activity-bar reply: after the base fields, each object in indexInfo becomes an
 * IndexActivitiesItem, in order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动栏的全部活动组（indexInfo）
 */
public class IndexActivitiesViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public List<IndexActivitiesItem> indexActivities = new ArrayList<IndexActivitiesItem>();

	public IndexActivitiesViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("indexInfo");
		// An absent indexInfo gives an empty list, but getJSONObject throws JSONException if any
		// element is not an object, failing the whole parse.
		for (int i = 0; data != null && i < data.length(); i++) {
			indexActivities.add(new IndexActivitiesItem(data.getJSONObject(i)));
		}
	}
}
