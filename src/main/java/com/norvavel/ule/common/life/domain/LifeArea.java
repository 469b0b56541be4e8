/*
 * Maps one area object from the life-payment area list.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个可缴费的地区：code是地区编码，province省份，area城市；banner和indexBanner是该地区的广告图
 */
public class LifeArea implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code = "";
	public String province = "";
	public String area = "";
	public String banner = "";
	public String indexBanner = "";

	public LifeArea(JSONObject jsn) throws JSONException {
		// code is required and throws JSONException when missing, which stops the whole
		// LifeAreaViewModle parse. Every other key falls back to "".
		code = jsn.getString("code");
		province = jsn.optString("province");
		area = jsn.optString("area");
		banner = jsn.optString("banner");
		indexBanner = jsn.optString("indexBanner");
	}
}
