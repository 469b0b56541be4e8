/*
 * Ignores the JSON it receives and holds no fields besides serialVersionUID.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类查到的商品；调用方不读字段
 */
public class ByCls implements Serializable {

	private static final long serialVersionUID = 1L;

	public ByCls(JSONObject jsn) throws JSONException {
	}
}
