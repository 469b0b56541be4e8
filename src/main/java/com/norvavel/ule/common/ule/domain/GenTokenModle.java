/*
 * Wraps a token reply: code, msg and data are copied straight from the JSON, each becoming an
 * empty string when its key is absent, so no key lookup here throws.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中秋秒杀下单令牌：code为"0000"时data是令牌
 */
public class GenTokenModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code = "";
	public String msg = "";
	public String data = "";

	public GenTokenModle(JSONObject jsn) throws JSONException {
		code = jsn.optString("code");
		msg = jsn.optString("msg");
		data = jsn.optString("data");
	}
}
