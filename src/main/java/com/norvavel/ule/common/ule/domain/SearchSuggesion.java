/*
 * Parses suggestions for a keyword: the base class reads the result part, then each suggestions
 * element adds its keyword and count to Map.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个关键字的联想词：联想词到它的商品数
 */
public class SearchSuggesion extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	/** 所联想的关键字 */
	public String keyWords = "";
	public HashMap<String, String> Map = new HashMap<String, String>();

	public SearchSuggesion(JSONObject jsn) throws JSONException {
		super(jsn);
		keyWords = jsn.optString("keyWords");
		JSONArray data = jsn.optJSONArray("suggestions");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject s = data.getJSONObject(i);
			// keyword is required and getString throws when it is missing; a repeated keyword
			// keeps the last count, and HashMap keeps no order.
			Map.put(s.getString("keyword"), s.optString("count"));
		}
	}
}
