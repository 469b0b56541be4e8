/*
 * Builds an empty holder: the JSON passed in is never read, and the constructor throws nothing.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类下的品牌；调用方不读字段
 */
public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;

	public Brand(JSONObject jsn) throws JSONException {
	}
}
