/*
 * Reads one package's tracking from JSON: logisticType is copied and each logistics element
 * becomes a logistic in array order.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个包裹的物流：物流公司和经过的每一站
 */
public class packageinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String logisticType = "";
	public List<logistic> logistics = new ArrayList<logistic>();

	public packageinfo(JSONObject jsn) throws JSONException {
		logisticType = jsn.optString("logisticType");
		// A missing logistics array leaves the list empty.
		JSONArray data = jsn.optJSONArray("logistics");
		for (int i = 0; data != null && i < data.length(); i++) {
			logistics.add(new logistic(data.getJSONObject(i)));
		}
	}

	/**
	 * 一站：时间（yyyy-MM-dd HH:mm:ss）、地点和包裹状态
	 */
	public class logistic implements Serializable {
		private static final long serialVersionUID = 1L;
		public String processTime = "", processAddress = "", packageStatus = "";

		/**
		 * logistic is an inner class, so each one holds a reference to its packageinfo and needs
		 * one to be created; all three fields default to empty.
		 */
		public logistic(JSONObject jsn) {
			processTime = jsn.optString("processTime");
			processAddress = jsn.optString("processAddress");
			packageStatus = jsn.optString("packageStatus");
		}
	}
}
