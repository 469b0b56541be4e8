package com.norvavel.ule.common.base.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One picture of an index section; a missing key reads as "".
 */
public class IndexItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imgUrl = "";
	public String attribute2 = "";
	public String attribute3 = "";
	public String attribute4 = "";

	public IndexItem(JSONObject jsn) {
		imgUrl = jsn.optString("imgUrl");
		attribute2 = jsn.optString("attribute2");
		attribute3 = jsn.optString("attribute3");
		attribute4 = jsn.optString("attribute4");
	}
}
