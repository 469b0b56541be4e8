/*
 * Holds one area's id, name and postcode, read from JSON.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新城市区域
 * 
 *
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1928711324599801116L;
	/**
	 * 地区id
	 */
	public String areaId = "";
	/**
	 * 地址名称
	 */
	public String areaName = "";
	
	/**
	 * 邮编
	 */
	public String postCode = "";

	/**
	 * optString yields an empty string for a missing key instead of throwing, so absent keys do
	 * not stop construction.
	 */
	public Area(JSONObject json) throws JSONException {
		this.areaId = json.optString("areaId");
		this.areaName = json.optString("areaName");
		this.postCode=json.optString("postCode");
	}

}
