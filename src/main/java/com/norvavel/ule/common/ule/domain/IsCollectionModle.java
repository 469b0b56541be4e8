/*
 * Reads whether a product is favorited and its popularity after the base result fields; flag stays
 * text rather than a boolean, and both values fall back to their defaults when absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品是否已收藏（flag 为 "true"/"false"）和收藏人气
 */
public class IsCollectionModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String flag = "false";
	public String popularity = "0";

	public IsCollectionModle(JSONObject jsn) throws JSONException {
		super(jsn);
		flag = jsn.optString("flag", "false");
		popularity = jsn.optString("popularity", "0");
	}
}
