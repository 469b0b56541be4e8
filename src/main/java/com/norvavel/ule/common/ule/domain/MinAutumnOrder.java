/*
 * Holds the id of one created order; escOrderId is required, and getString throws JSONException
 * when it is absent.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中秋秒杀生成的一个订单
 */
public class MinAutumnOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String escOrderId = "";

	public MinAutumnOrder(JSONObject jsn) throws JSONException {
		escOrderId = jsn.getString("escOrderId");
	}
}
