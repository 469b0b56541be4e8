/*
 * Parses the coupon reply. Unlike ResultViewModle, returnCode stays a string here, and the class
 * is not Serializable.
 */
package com.norvavel.ule.common.life.domain;

import com.norvavel.ule.common.ule.domain.CouponInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活缴费可用的优惠券或抵扣券；returnCode为"0000"时成功
 */
public class CouponModle {

	public String returnCode = "";
	public String returnMessage = "";
	public List<CouponInfo> couponInfo = new ArrayList<CouponInfo>();

	public CouponModle(JSONObject jsn) throws JSONException {
		returnCode = jsn.optString("returnCode");
		returnMessage = jsn.optString("returnMessage");
		JSONArray data = jsn.optJSONArray("couponInfo");
		// Each element becomes a CouponInfo, in order. A missing array leaves couponInfo empty,
		// and a non-object element makes the whole constructor throw.
		for (int i = 0; data != null && i < data.length(); i++) {
			couponInfo.add(new CouponInfo(data.getJSONObject(i)));
		}
	}
}
