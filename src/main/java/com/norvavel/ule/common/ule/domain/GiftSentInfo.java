/*
 * Holds the name of one free gift, built from an element of LargessInfo's giftSent array; an
 * absent name becomes an empty string.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠品
 */
public class GiftSentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String giftName = "";

	public GiftSentInfo(JSONObject jsn) throws JSONException {
		giftName = jsn.optString("giftName");
	}
}
