/*
 * Parses one shop in the cart and its items, stamping the shop's storeId on each PrdItemInfos;
 * getNumChangedPrds then picks out items whose entered count differs from the cart count.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车里一个店铺的商品；isEdit为true时店铺在编辑数量
 */
public class StoreInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public String storeId = "";
	public String storeName = "";
	public boolean isEdit;
	public ArrayList<PrdItemInfos> itemInfos = new ArrayList<PrdItemInfos>();

	public StoreInfos(JSONObject jsn) throws JSONException {
		storeId = jsn.getString("storeId");
		storeName = jsn.optString("storeName");
		// Unlike most parsers here, storeId and itemInfos are required: a missing key throws
		// JSONException.
		JSONArray data = jsn.getJSONArray("itemInfos");
		for (int i = 0; i < data.length(); i++) {
			PrdItemInfos prd = new PrdItemInfos(data.getJSONObject(i));
			prd.storeId = storeId;
			itemInfos.add(prd);
		}
	}

	/**
	 * 输入的数量和购物车里不同的商品
	 */
	public ArrayList<PrdItemInfos> getNumChangedPrds() {
		ArrayList<PrdItemInfos> ret = new ArrayList<PrdItemInfos>();
		for (PrdItemInfos prd : itemInfos) {
			if (prd.tmpNum != prd.itemCount) {
				ret.add(prd);
			}
		}
		return ret;
	}
}
