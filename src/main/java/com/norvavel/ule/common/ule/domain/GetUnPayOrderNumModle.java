/*
 * Parses a reply listing unpaid-order counts into UnPayOrderCountInfo entries, keeping the
 * server's array order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUnPayOrderNumModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public List<UnPayOrderCountInfo> unPayOrderCountInfos = new ArrayList<UnPayOrderCountInfo>();

	public GetUnPayOrderNumModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray list = jsn.optJSONArray("unPayOrderCountInfos");
		// The null check in the loop condition makes a missing or non-array unPayOrderCountInfos
		// leave the list empty instead of failing; elements are fetched with optJSONObject, so no
		// JSONException comes from this level.
		for (int i = 0; list != null && i < list.length(); i++) {
			unPayOrderCountInfos.add(new UnPayOrderCountInfo(list.optJSONObject(i)));
		}
	}
}
