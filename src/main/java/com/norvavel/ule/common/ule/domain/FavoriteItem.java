/*
 * Holds one favorited product parsed from a JSON object; the constructor copies each key into the
 * matching public field.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的商品
 */
public class FavoriteItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String listId = "";
	public String itemId = "";
	public String itemName = "";
	public String storeName = "";
	public String imgUrl = "";
	public String salPrice = "";
	public String popularity = "0";

	public FavoriteItem(JSONObject jsn) throws JSONException {
		// getString throws JSONException when listId is missing, so a record without it fails to
		// parse; every other key falls back to an empty string.
		listId = jsn.getString("listId");
		itemId = jsn.optString("itemId");
		itemName = jsn.optString("itemName");
		storeName = jsn.optString("storeName");
		imgUrl = jsn.optString("imgUrl");
		salPrice = jsn.optString("salPrice");
		// An absent popularity reads as "0" rather than an empty string.
		popularity = jsn.optString("popularity", "0");
	}
}
