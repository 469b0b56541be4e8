/*
 * Reads a package-tracking reply, building a packageinfo only when the packageInfo key exists.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包裹物流的查询结果；没有物流信息时returnCode为"0507"，packageInfo为null
 */
public class LogisticsViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public packageinfo packageInfo;

	public LogisticsViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.has("packageInfo")) {
			// has() is true even when the value is not an object, in which case getJSONObject
			// throws JSONException.
			packageInfo = new packageinfo(jsn.getJSONObject("packageInfo"));
		}
	}
}
