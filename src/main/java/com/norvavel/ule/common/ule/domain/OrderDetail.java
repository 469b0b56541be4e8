/*
 * Accepts a JSON object but reads nothing from it, so an instance carries no fields.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情；调用方不读字段
 */
public class OrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrderDetail(JSONObject jsn) throws JSONException {
	}
}
