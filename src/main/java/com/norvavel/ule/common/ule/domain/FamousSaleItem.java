/*
 * Maps one brand sale, copying its text fields as strings that default to "" and gathering its
 * listing ids. discountMax and phase are copied as text, with no numeric check.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一场品牌特卖：时间为"yyyy-MM-dd HH:mm:ss"，listingId是参加的商品
 */
public class FamousSaleItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String promotionName = "";
	public String discountMax = "";
	public String publicPic = "";
	public String startTime = "";
	public String endTime = "";
	public String storeId = "";
	public String storeName = "";
	public String merchantId = "";
	public String phase = "";
	public List<String> listingId = new ArrayList<String>();

	public FamousSaleItem(JSONObject jsn) throws JSONException {
		promotionName = jsn.optString("promotionName");
		discountMax = jsn.optString("discountMax");
		publicPic = jsn.optString("publicPic");
		startTime = jsn.optString("startTime");
		endTime = jsn.optString("endTime");
		storeId = jsn.optString("storeId");
		storeName = jsn.optString("storeName");
		merchantId = jsn.optString("merchantId");
		phase = jsn.optString("phase");
		JSONArray ids = jsn.optJSONArray("listingId");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			// Ids are added in array order, and an absent array leaves listingId empty. The start
			// and end times stay unparsed strings.
			listingId.add(ids.getString(i));
		}
	}
}
