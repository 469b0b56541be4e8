/*
 * Parses only the shared result part through ResultViewModle; the response adds no fields of its
 * own.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单抽奖机会；调用方只读返回码
 */
public class ShoppingCommonDrawChanceModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public ShoppingCommonDrawChanceModle(JSONObject jsn) throws JSONException {
		super(jsn);
	}
}
