/*
 * Reads coupon and price after handing the JSON to the base class. Any exception in the try is
 * swallowed, so an unread field stays null, and price is skipped if reading coupon throws.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询手机充值包装最大面值
 */
public class MobileCouponInfo extends ResultViewModle {

	private static final long serialVersionUID = 1045686709212520210L;
	/**
	 * 手机面值
	 */
	public String coupon;
	/**
	 * 手机充值价格
	 */
	public String price;

	public MobileCouponInfo(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			if (jsn.has("coupon")) {
				this.coupon = jsn.getString("coupon");
			}
			if (jsn.has("price")) {
				this.price = jsn.getString("price");
			}

		} catch (Exception e) {

		}
	}

}
