/*
 * Same shape as IndexFeatureInfo, but its entries are IndexItem, which carry only a picture and
 * attribute2..4. The base class reads returnCode and returnMessage first.
 */
package com.norvavel.ule.common.base.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index sections: their pictures come from the "indexInfo" array, in order.
 */
public class IndexViewModleV4 extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public List<IndexItem> indexInfo = new ArrayList<IndexItem>();

	public IndexViewModleV4(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray list = jsn.optJSONArray("indexInfo");
		// A reply with no "indexInfo" key gives an empty list, never null.
		for (int i = 0; list != null && i < list.length(); i++) {
			indexInfo.add(new IndexItem(list.getJSONObject(i)));
		}
	}
}
