/*
 * Parses one promotion benefit: benefitType is copied as text and each object in giftSent becomes
 * a GiftSentInfo.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销优惠：benefitType "1"是活动本身的优惠，"2"是送赠品giftSent
 */
public class LargessInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String benefitType = "";
	public List<GiftSentInfo> giftSent = new ArrayList<GiftSentInfo>();

	public LargessInfo(JSONObject jsn) throws JSONException {
		benefitType = jsn.optString("benefitType");
		JSONArray data = jsn.optJSONArray("giftSent");
		// The gift list is filled whatever benefitType says; a missing giftSent leaves it empty,
		// and a non-object element throws JSONException.
		for (int i = 0; data != null && i < data.length(); i++) {
			giftSent.add(new GiftSentInfo(data.getJSONObject(i)));
		}
	}
}
