/*
 * Parses nearby post offices into PostOffice entries; the list keeps the server's order, and
 * nothing here sorts by distance.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的邮局，由近到远；distance单位为公里
 */
public class PostOfficeModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public List<PostOffice> postoffice = new ArrayList<PostOffice>();

	public PostOfficeModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("postoffice");
		for (int i = 0; data != null && i < data.length(); i++) {
			postoffice.add(new PostOffice(data.getJSONObject(i)));
		}
	}

	/**
	 * distance stays a string, so numeric comparison needs parsing first; this nested class
	 * declares no serialVersionUID.
	 */
	public static class PostOffice implements java.io.Serializable {
		public String name = "";
		public String address = "";
		public String phone = "";
		public String distance = "";

		public PostOffice(JSONObject jsn) throws JSONException {
			// name is required: getString throws JSONException when it is missing, which fails the
			// whole list.
			name = jsn.getString("name");
			address = jsn.optString("address");
			phone = jsn.optString("phone");
			distance = jsn.optString("distance");
		}
	}
}
