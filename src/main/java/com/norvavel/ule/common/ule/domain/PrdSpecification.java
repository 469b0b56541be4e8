/*
 * Holds one specification read from JSON, and toJson writes the same four keys back so that
 * ProductViewModle.getSpecificationsJsonStr can turn a list into text this constructor can parse
 * again.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的一个规格；storage和hasStorage由详情页按所选颜色的商品算出
 */
public class PrdSpecification implements Serializable {
	private static final long serialVersionUID = 1L;

	public String specificationId = "";
	public String specificationName = "";
	public String storage = "0";
	public boolean hasStorage;

	/**
	 * No key is required: missing strings become empty, storage becomes "0" and hasStorage false.
	 */
	public PrdSpecification(JSONObject jsn) {
		specificationId = jsn.optString("specificationId");
		specificationName = jsn.optString("specificationName");
		storage = jsn.optString("storage", "0");
		hasStorage = jsn.optBoolean("hasStorage");
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("specificationId", specificationId).put("specificationName", specificationName)
				.put("storage", storage).put("hasStorage", hasStorage);
	}
}
