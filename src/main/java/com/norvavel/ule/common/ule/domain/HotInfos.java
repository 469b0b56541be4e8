/*
 * Holds one hot-selling product from a JSON object; the constructor reads five keys with
 * optString, so missing keys yield empty strings and it declares no checked exception.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热销商品。
 */
public class HotInfos implements Serializable {

	private static final long serialVersionUID = 1L;
	public String listId = "";
	public String listName = "";
	public String imgUrl = "";
	public String salePrice = "";
	public String marcketPrice = "";

	public HotInfos(JSONObject jsn) {
		listId = jsn.optString("listId");
		listName = jsn.optString("listName");
		imgUrl = jsn.optString("imgUrl");
		salePrice = jsn.optString("salePrice");
		marcketPrice = jsn.optString("marcketPrice");
	}
}
