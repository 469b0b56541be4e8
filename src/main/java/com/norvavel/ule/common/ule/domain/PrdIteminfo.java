/*
 * Builds one item of a product from its JSON object, copying the plain fields and turning each
 * entry of the image array into a PrdImage; ProductViewModle creates these for its itemInfos list.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的一个单品（颜色+规格）：价格、库存和图片；goodInfo是秒杀时的活动信息
 */
public class PrdIteminfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String itemId = "";
	public String colorId = "";
	public String colorName = "";
	public String specificationId = "";
	public String specificationName = "";
	public String salePrice = "";
	public String marketPrice = "";
	public String storage = "0";
	public String categoryId = "";
	public List<PrdImage> image = new ArrayList<PrdImage>();
	public GoodInfo goodInfo;

	public PrdIteminfo(JSONObject jsn) throws JSONException {
		// itemId is the one required key: getString throws JSONException when it is missing, and
		// that aborts the whole detail parse.
		itemId = jsn.getString("itemId");
		colorId = jsn.optString("colorId");
		colorName = jsn.optString("colorName");
		specificationId = jsn.optString("specificationId");
		specificationName = jsn.optString("specificationName");
		salePrice = jsn.optString("salePrice");
		marketPrice = jsn.optString("marketPrice");
		// storage falls back to "0" when absent, the same as the field's initial value.
		storage = jsn.optString("storage", "0");
		categoryId = jsn.optString("categoryId");
		JSONArray data = jsn.optJSONArray("image");
		for (int i = 0; data != null && i < data.length(); i++) {
			image.add(new PrdImage(data.getJSONObject(i)));
		}
	}
}
