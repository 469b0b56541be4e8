/*
 * Holds one product picture address; a missing imgUrl becomes an empty string, and parsing never
 * throws.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品的一张图片
 */
public class PrdImage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imgUrl = "";

	public PrdImage(JSONObject jsn) {
		imgUrl = jsn.optString("imgUrl");
	}
}
