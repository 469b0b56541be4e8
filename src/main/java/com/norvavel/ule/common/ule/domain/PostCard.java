/*
 * Holds one bound card's cardId, cardNo, certNo and mobileNumber, each copied with optString, so a
 * missing key becomes an empty string and no exception is thrown.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一张邮储银行卡
 */
public class PostCard implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cardId = "";
	public String cardNo = "";
	public String certNo = "";
	public String mobileNumber = "";

	public PostCard(JSONObject jsn) throws JSONException {
		cardId = jsn.optString("cardId");
		cardNo = jsn.optString("cardNo");
		certNo = jsn.optString("certNo");
		mobileNumber = jsn.optString("mobileNumber");
	}
}
