/*
 * Maps one brand entry used to filter a product list.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表筛选用的品牌
 */
public class BrandInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String brandId = "";
	public String brandName = "";

	public BrandInfo(JSONObject jsn) throws JSONException {
		// brandId is required and throws JSONException when missing, while brandName falls back to
		// "".
		brandId = jsn.getString("brandId");
		brandName = jsn.optString("brandName");
	}
}
