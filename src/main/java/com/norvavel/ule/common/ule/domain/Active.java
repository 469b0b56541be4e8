/*
 * The constructor ignores its JSON argument, so instances carry no data beyond their type.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页活动；调用方不读字段
 */
public class Active implements Serializable {

	private static final long serialVersionUID = 1L;

	public Active(JSONObject jsn) throws JSONException {
	}
}
