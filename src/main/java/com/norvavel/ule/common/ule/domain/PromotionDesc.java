/*
 * Reads a product's promotion from JSON: an optional discountRate and an events array whose
 * elements are wrapped as Events, each holding at most one Event with its title and tag. Product
 * and ProductViewModle create it only when promotionDesc is a JSON object.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品参加的促销活动
 */
public class PromotionDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<Events> eventsArray = new ArrayList<Events>();
	/** The share of the price taken off, e.g. "0.1"; null without a discount. */
	public String discountRate;

	public PromotionDesc(JSONObject jsn) throws JSONException {
		discountRate = jsn.optString("discountRate", null);
		JSONArray data = jsn.optJSONArray("events");
		for (int i = 0; data != null && i < data.length(); i++) {
			eventsArray.add(new Events(data.getJSONObject(i)));
		}
	}

	public static class Events implements Serializable {
		private static final long serialVersionUID = 1L;
		public Event event;

		/**
		 * event stays null when the element has no event object, so readers must check it before
		 * use.
		 */
		public Events(JSONObject jsn) throws JSONException {
			if (jsn.optJSONObject("event") != null) {
				event = new Event(jsn.getJSONObject("event"));
			}
		}
	}

	public static class Event implements Serializable {
		private static final long serialVersionUID = 1L;
		public String eventtitle = "";
		public String promotag = "";

		public Event(JSONObject jsn) throws JSONException {
			eventtitle = jsn.optString("eventtitle");
			promotag = jsn.optString("promotag");
		}
	}
}
