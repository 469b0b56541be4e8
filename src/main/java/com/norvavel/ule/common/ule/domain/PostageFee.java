/*
 * Parses a freight quote: the activity name, then one freight per store, each with its own list of
 * activity entries. Both nested types are non-static inner classes created from the enclosing
 * constructors, and neither implements Serializable.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运费：每个店铺的运费freightArray，以及全场活动名activityName
 */
public class PostageFee extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String activityName = "";
	public ArrayList<freight> freightArray = new ArrayList<freight>();

	public PostageFee(JSONObject jsn) throws JSONException {
		super(jsn);
		activityName = jsn.optString("activityName");
		JSONArray data = jsn.optJSONArray("freightArray");
		for (int i = 0; data != null && i < data.length(); i++) {
			freightArray.add(new freight(data.getJSONObject(i)));
		}
	}

	/** 一个店铺的运费：平台承担uleAmount，商家承担merchantAmount */
	public class freight {
		/**
		 * freightAmount defaults to "0" when absent, while uleAmount and merchantAmount fall back
		 * to empty strings.
		 */
		public String storeId, freightAmount, uleAmount, merchantAmount;
		public ArrayList<activity> activity = new ArrayList<activity>();

		public freight(JSONObject jsn) throws JSONException {
			storeId = jsn.optString("storeId");
			freightAmount = jsn.optString("freightAmount", "0");
			uleAmount = jsn.optString("uleAmount");
			merchantAmount = jsn.optString("merchantAmount");
			JSONArray data = jsn.optJSONArray("activity");
			for (int i = 0; data != null && i < data.length(); i++) {
				activity.add(new activity(data.getJSONObject(i)));
			}
		}
	}

	/**
	 * Holds one store-level activity name, read from the activitytName key exactly as that key is
	 * spelled in the JSON.
	 */
	public class activity {
		public String activitytName;

		public activity(JSONObject jsn) {
			activitytName = jsn.optString("activitytName");
		}
	}
}
