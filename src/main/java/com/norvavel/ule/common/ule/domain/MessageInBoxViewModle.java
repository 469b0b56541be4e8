/*
 * Parses an inbox page: the base class reads the result fields, then the messageInBox object, if
 * present, becomes a MessageInBox holding the total and the UleMessage entries.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the inbox: messageInBox holds the total and the page's messages.
 */
public class MessageInBoxViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public MessageInBox messageInBox;

	public MessageInBoxViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONObject box = jsn.optJSONObject("messageInBox");
		// messageInBox stays null when the key is missing or not an object, so readers must check
		// it before use.
		if (box != null) {
			messageInBox = new MessageInBox(box);
		}
	}

	public static class MessageInBox implements Serializable {

		private static final long serialVersionUID = 1L;

		public int total;
		public List<UleMessage> messageList = new ArrayList<UleMessage>();

		public MessageInBox(JSONObject jsn) {
			// total is the server's overall count and can exceed messageList.size(); a missing
			// value reads as 0.
			total = jsn.optInt("total");
			JSONArray list = jsn.optJSONArray("messageList");
			// Items are fetched with optJSONObject and added in array order; an absent messageList
			// gives an empty list.
			for (int i = 0; list != null && i < list.length(); i++) {
				messageList.add(new UleMessage(list.optJSONObject(i)));
			}
		}
	}
}
