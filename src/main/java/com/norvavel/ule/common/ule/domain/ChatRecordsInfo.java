/*
 * Collects chat messages from the "items" array, in order.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录；null的JSON得到空的记录
 */
public class ChatRecordsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ChatRecordItem> items = new ArrayList<ChatRecordItem>();

	public ChatRecordsInfo(JSONObject jsn) throws JSONException {
		// A null argument or a missing array gives an empty list instead of throwing, but a
		// non-object element still throws.
		JSONArray data = jsn == null ? null : jsn.optJSONArray("items");
		for (int i = 0; data != null && i < data.length(); i++) {
			items.add(new ChatRecordItem(data.getJSONObject(i)));
		}
	}
}
