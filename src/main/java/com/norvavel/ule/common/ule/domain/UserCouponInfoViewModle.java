/*
 * Parses only the shared result part through ResultViewModle and adds no fields of its own.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的优惠券；调用方只读返回码
 */
public class UserCouponInfoViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public UserCouponInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
	}
}
