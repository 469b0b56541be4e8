/*
 * Parses the user's favourite shops: the base class reads the result part, totalCount is copied as
 * text, and each favoriteInfo element becomes a FavoriteStoreItem.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的店铺
 */
public class StoreFavoriteViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String totalCount = "0";
	public List<FavoriteStoreItem> favoriteInfo = new ArrayList<FavoriteStoreItem>();

	public StoreFavoriteViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// totalCount defaults to "0" and is not checked against the list size.
		totalCount = jsn.optString("totalCount", "0");
		JSONArray data = jsn.optJSONArray("favoriteInfo");
		for (int i = 0; data != null && i < data.length(); i++) {
			favoriteInfo.add(new FavoriteStoreItem(data.getJSONObject(i)));
		}
	}

	public static class FavoriteStoreItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String storeId = "";
		public String storeName = "";
		public String popularity = "0";

		public FavoriteStoreItem(JSONObject jsn) throws JSONException {
			// storeId is required: getString throws when it is missing, and that aborts the whole
			// list; storeName becomes empty and popularity "0" when absent.
			storeId = jsn.getString("storeId");
			storeName = jsn.optString("storeName");
			popularity = jsn.optString("popularity", "0");
		}
	}
}
