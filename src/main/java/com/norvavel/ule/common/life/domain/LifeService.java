/*
 * Maps one payment company offered in an area.
 */
package com.norvavel.ule.common.life.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个地区的缴费单位：flag为"1"缴费、"2"充值；desc2为"1"时扫条形码缴费
 */
public class LifeService implements Serializable {
	private static final long serialVersionUID = 1L;

	public String companyId = "";
	public String companyName = "";
	public String flag = "";
	public String desc2 = "";

	public LifeService(JSONObject jsn) throws JSONException {
		// companyId is required and throws when missing. The name, flag and desc2 default to "",
		// so a missing flag matches neither "1" nor "2".
		companyId = jsn.getString("companyId");
		companyName = jsn.optString("companyName");
		flag = jsn.optString("flag");
		desc2 = jsn.optString("desc2");
	}
}
