/*
 * Maps one chat message. Every key is optional and reads as "" when missing, so the time string
 * can be empty and needs a check before it is parsed.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条聊天记录：withJid是发送方，time为"yyyy-MM-dd HH:mm:ss"
 */
public class ChatRecordItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String withJid = "";
	public String body = "";
	public String time = "";

	public ChatRecordItem(JSONObject jsn) throws JSONException {
		withJid = jsn.optString("withJid");
		body = jsn.optString("body");
		time = jsn.optString("time");
	}
}
