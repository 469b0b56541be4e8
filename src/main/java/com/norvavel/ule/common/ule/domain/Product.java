/*
 * Reads one list entry from JSON; ProductDetailListViewModle and ProductListViewModle.Productslist
 * build one per element of their listInfos arrays.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表里的一个商品；historyTime是本地记下的浏览时间，不从服务器来
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	public long listId;
	public String listName = "";
	public String imgUrl = "";
	public String salePrice = "";
	public String marcketPrice = "";
	public String storeName = "";
	public String historyTime = "";
	public PromotionDesc promotionDescOBJ;

	public Product(JSONObject jsn) throws JSONException {
		// listId must be present and readable as a long, otherwise getLong throws JSONException
		// and the enclosing list fails to parse.
		listId = jsn.getLong("listId");
		listName = jsn.optString("listName");
		imgUrl = jsn.optString("imgUrl");
		salePrice = jsn.optString("salePrice");
		marcketPrice = jsn.optString("marcketPrice");
		storeName = jsn.optString("storeName");
		// promotionDescOBJ stays null unless promotionDesc is a JSON object.
		if (jsn.optJSONObject("promotionDesc") != null) {
			promotionDescOBJ = new PromotionDesc(jsn.getJSONObject("promotionDesc"));
		}
	}
}
