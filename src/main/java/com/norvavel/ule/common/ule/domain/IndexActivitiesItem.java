/*
 * Parses one activity-bar group: the title and the five attribute strings are copied directly,
 * then each element of activitylist becomes an IndexActivity in array order.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动栏的一组活动。attribute1..3 存放图片地址，attribute4 为限定市场，attribute5 为显示类型。
 */
public class IndexActivitiesItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String attribute1 = "";
	public String attribute2 = "";
	public String attribute3 = "";
	public String attribute4 = "";
	public String attribute5 = "";
	public List<IndexActivity> activitylist = new ArrayList<IndexActivity>();

	public IndexActivitiesItem(JSONObject jsn) {
		title = jsn.optString("title");
		attribute1 = jsn.optString("attribute1");
		attribute2 = jsn.optString("attribute2");
		attribute3 = jsn.optString("attribute3");
		attribute4 = jsn.optString("attribute4");
		attribute5 = jsn.optString("attribute5");
		JSONArray list = jsn.optJSONArray("activitylist");
		// A missing activitylist leaves the list empty; elements are fetched with optJSONObject
		// rather than getJSONObject, so no JSONException is thrown at this level and the
		// constructor declares none.
		for (int i = 0; list != null && i < list.length(); i++) {
			activitylist.add(new IndexActivity(list.optJSONObject(i)));
		}
	}
}
