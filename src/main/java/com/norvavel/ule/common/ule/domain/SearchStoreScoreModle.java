/*
 * Reads a shop's three ratings after the base class parses the result part; each rating is kept as
 * text and becomes "0" when the server omits it, so callers parse the numbers themselves.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺评分：商品、服务、物流，各是0到5的数
 */
public class SearchStoreScoreModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String productRate = "0";
	public String serviceRate = "0";
	public String logisticsRate = "0";

	public SearchStoreScoreModle(JSONObject jsn) throws JSONException {
		super(jsn);
		productRate = jsn.optString("productRate", "0");
		serviceRate = jsn.optString("serviceRate", "0");
		logisticsRate = jsn.optString("logisticsRate", "0");
	}
}
