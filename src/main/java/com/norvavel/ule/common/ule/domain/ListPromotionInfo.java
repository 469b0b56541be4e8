/*
 * Holds one promotion used to filter product lists.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表筛选用的促销活动
 */
public class ListPromotionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String promotionId = "";
	public String promotionName = "";

	public ListPromotionInfo(JSONObject jsn) throws JSONException {
		// getString makes promotionId mandatory and throws JSONException when it is absent; a
		// missing name just becomes empty.
		promotionId = jsn.getString("promotionId");
		promotionName = jsn.optString("promotionName");
	}
}
