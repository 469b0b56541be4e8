/*
 * Parses the coupons a buyer can choose per shop: the base class reads the result part, each
 * couponInfoArray element becomes a couponInfo for one storeId, and each of its couponArray
 * elements becomes a couponList describing one coupon.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个店铺下单时可选的优惠券：couponInfoArray按店铺，couponArray是店铺的券
 */
public class SelectCouponInfo extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public ArrayList<couponInfo> couponInfoArray = new ArrayList<couponInfo>();

	public SelectCouponInfo(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("couponInfoArray");
		for (int i = 0; data != null && i < data.length(); i++) {
			couponInfoArray.add(new couponInfo(data.getJSONObject(i)));
		}
	}

	public class couponInfo {
		public String storeId;
		public ArrayList<couponList> couponArray = new ArrayList<couponList>();

		/**
		 * couponInfo and couponList are inner classes, so creating them needs an enclosing
		 * SelectCouponInfo instance, as this constructor has.
		 */
		public couponInfo(JSONObject jsn) throws JSONException {
			storeId = jsn.optString("storeId");
			JSONArray data = jsn.optJSONArray("couponArray");
			for (int i = 0; data != null && i < data.length(); i++) {
				couponArray.add(new couponList(data.getJSONObject(i)));
			}
		}
	}

	public class couponList {
		public String activeDate, amount, couponCode, expiredDate, id, status, storeId, couponDesc;

		public couponList(JSONObject jsn) {
			activeDate = jsn.optString("activeDate");
			// amount defaults to "0"; every other field defaults to empty.
			amount = jsn.optString("amount", "0");
			couponCode = jsn.optString("couponCode");
			expiredDate = jsn.optString("expiredDate");
			id = jsn.optString("id");
			status = jsn.optString("status");
			storeId = jsn.optString("storeId");
			couponDesc = jsn.optString("couponDesc");
		}
	}
}
