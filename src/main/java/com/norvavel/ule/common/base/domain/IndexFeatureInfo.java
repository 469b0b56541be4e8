/*
 * Reads a featured section. The base class takes returnCode and returnMessage, then each object of
 * "indexInfo" becomes an IndexItemInfo, in array order.
 */
package com.norvavel.ule.common.base.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A featured section: its entries come from the "indexInfo" array, in order.
 */
public class IndexFeatureInfo extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public ArrayList<IndexItemInfo> indexInfo = new ArrayList<IndexItemInfo>();

	public IndexFeatureInfo(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray list = jsn.optJSONArray("indexInfo");
		// A missing array leaves the list empty, and an element that is not an object throws.
		for (int i = 0; list != null && i < list.length(); i++) {
			indexInfo.add(new IndexItemInfo(list.getJSONObject(i)));
		}
	}
}
