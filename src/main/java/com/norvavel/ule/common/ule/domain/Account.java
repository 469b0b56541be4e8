/*
 * Accepts the account JSON but reads nothing from it, so every instance is empty whatever the
 * reply holds.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户（与AccountViewModle同一个JSON）；调用方不读字段
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	public Account(JSONObject jsn) throws JSONException {
	}
}
