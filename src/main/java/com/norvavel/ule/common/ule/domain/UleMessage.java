/*
 * Copies one inbox message from JSON; every key is optional and a missing one leaves an empty
 * string, so msgStatus and sendUsrOnlyid must be compared as text, as in equals("0").
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One inbox message. msgStatus "0" is unread, "1" read; sendUsrOnlyid "0" means sent by the shop.
 */
public class UleMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String msgId = "";
	public String msgSubject = "";
	public String msgContent = "";
	public String createTime = "";
	public String sendUsrOnlyid = "";
	public String msgStatus = "";

	public UleMessage(JSONObject jsn) {
		msgId = jsn.optString("msgId");
		msgSubject = jsn.optString("msgSubject");
		msgContent = jsn.optString("msgContent");
		createTime = jsn.optString("createTime");
		sendUsrOnlyid = jsn.optString("sendUsrOnlyid");
		msgStatus = jsn.optString("msgStatus");
	}
}
