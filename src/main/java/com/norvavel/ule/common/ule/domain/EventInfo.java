/*
 * Keeps only the event name; a missing key gives "" rather than an exception.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销活动
 */
public class EventInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String eventName = "";

	public EventInfo(JSONObject jsn) throws JSONException {
		eventName = jsn.optString("eventName");
	}
}
