/*
 * Holds one entry of an activity group; each of its six fields is read with optString, so a
 * missing key becomes an empty string and parsing cannot throw, and type is compared as text, not
 * as a number.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动栏中的一个活动。type "0" 为大图、"1" 为小条；imgurl 为所属 IndexActivitiesItem 中存放图片地址的字段名。
 */
public class IndexActivity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name = "";
	public String type = "";
	public String imgurl = "";
	public String text = "";
	public String action = "";
	public String version = "";

	public IndexActivity(JSONObject jsn) {
		name = jsn.optString("name");
		type = jsn.optString("type");
		imgurl = jsn.optString("imgurl");
		text = jsn.optString("text");
		action = jsn.optString("action");
		version = jsn.optString("version");
	}
}
