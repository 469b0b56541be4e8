/*
 * Parses one page of a category's product list. The caller passes the key under which the product
 * array sits, so one class serves several categories; each element becomes a ListingIndexItem, and
 * total is read on its own, not from the array length.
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
 * 栏目商品列表：total 为总数，商品数组以栏目key命名。
 */
public class ListingIndexViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public int total = 0;
	public List<ListingIndexItem> listingIndexInfos = new ArrayList<ListingIndexItem>();

	/**
	 * If key names no array in jsn the list stays empty while total may still be non-zero, for
	 * example total 40 with no items parsed.
	 */
	public ListingIndexViewModle(JSONObject jsn, String key) throws JSONException {
		super(jsn);
		total = jsn.optInt("total", 0);
		JSONArray data = jsn.optJSONArray(key);
		for (int i = 0; data != null && i < data.length(); i++) {
			listingIndexInfos.add(new ListingIndexItem(data.getJSONObject(i)));
		}
	}

	/**
	 * Static nested class, so it needs no enclosing instance; all five fields come from optString
	 * and never throw.
	 */
	public static class ListingIndexItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String listingId = "";
		public String listingName = "";
		public String imgUrl = "";
		public String minPrice = "";
		public String maxPrice = "";

		public ListingIndexItem(JSONObject jsn) {
			listingId = jsn.optString("listingId");
			listingName = jsn.optString("listingName");
			imgUrl = jsn.optString("imgUrl");
			minPrice = jsn.optString("minPrice");
			maxPrice = jsn.optString("maxPrice");
		}
	}
}
