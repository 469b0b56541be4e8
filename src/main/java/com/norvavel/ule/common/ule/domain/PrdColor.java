/*
 * Parses one product colour with its specifications; each object in specifications becomes a
 * PrdSpecification.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的一个颜色和它的规格
 */
public class PrdColor implements Serializable {
	private static final long serialVersionUID = 1L;

	public String colorId = "";
	public String colorName = "";
	/**
	 * hasStorage is not set by the constructor and stays false until something assigns it.
	 */
	public boolean hasStorage;
	public List<PrdSpecification> specifications = new ArrayList<PrdSpecification>();

	public PrdColor(JSONObject jsn) throws JSONException {
		colorId = jsn.optString("colorId");
		colorName = jsn.optString("colorName");
		JSONArray data = jsn.optJSONArray("specifications");
		// A missing specifications array gives an empty list; a non-object element throws
		// JSONException.
		for (int i = 0; data != null && i < data.length(); i++) {
			specifications.add(new PrdSpecification(data.getJSONObject(i)));
		}
	}
}
