/*
 * Takes a banner object yet stores nothing from it, because the constructor body is empty.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告图；调用方不读字段
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	public Banner(JSONObject jsn) throws JSONException {
	}
}
