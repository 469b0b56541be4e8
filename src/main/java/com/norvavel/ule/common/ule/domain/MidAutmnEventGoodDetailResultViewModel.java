/*
 * Parses a flash-sale product detail reply without the shared base class, copying returnCode and
 * returnMessage itself.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀商品的详情：returnCode为"0000"时listDescUrl是商品描述页的地址
 */
public class MidAutmnEventGoodDetailResultViewModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String returnCode = "";
	public String returnMessage = "";
	public String listDescUrl;

	public MidAutmnEventGoodDetailResultViewModel(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		// listDescUrl stays null rather than empty when the key is absent, so null marks a reply
		// with no description page.
		if (jsn.has("listDescUrl")) {
			listDescUrl = jsn.optString("listDescUrl");
		}
	}
}
