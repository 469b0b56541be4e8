/*
 * Holds the key string read from a JSON reply; key stays null when the reply has no "key" entry.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中秋签到-抽奖-前随机验证码
 */

public class MinAutumnRandomCodeModle implements Serializable {
	private static final long serialVersionUID = 1L;

	public MinAutumnRandomCodeModle(JSONObject jsn) throws JSONException {
		if(jsn.has("key")){
			key = jsn.optString("key");
		}
	}
	
	public String key;
}
