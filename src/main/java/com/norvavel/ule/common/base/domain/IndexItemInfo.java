package com.norvavel.ule.common.base.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a featured section: picture, title, where a tap leads (action1) and the
 * attribute1..5 values each screen gives its own meaning. A missing key reads as "".
 */
public class IndexItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String imgUrl = "";
	public String action1 = "";
	public String limit = "";
	public String attribute1 = "";
	public String attribute2 = "";
	public String attribute3 = "";
	public String attribute4 = "";
	public String attribute5 = "";

	public IndexItemInfo(JSONObject jsn) {
		title = jsn.optString("title");
		imgUrl = jsn.optString("imgUrl");
		action1 = jsn.optString("action1");
		limit = jsn.optString("limit");
		attribute1 = jsn.optString("attribute1");
		attribute2 = jsn.optString("attribute2");
		attribute3 = jsn.optString("attribute3");
		attribute4 = jsn.optString("attribute4");
		attribute5 = jsn.optString("attribute5");
	}
}
