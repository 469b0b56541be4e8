/*
 * Builds a list of Active entries, in array order, from the response's required "indexInfo" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActViewModle extends ResultViewModle {
	private static final long serialVersionUID = 3591937539422731179L;
	

	public List<Active> indexInfo = new ArrayList<Active>();
	/**
	 * 
	 * @param jsn
	 * @throws JSONException
	 */
	public ActViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// Nothing here is guarded. A missing or non-array indexInfo throws JSONException out of
		// the constructor, and one failing entry aborts the whole parse.
		JSONArray data = jsn.getJSONArray("indexInfo");
		for (int i = 0; i < data.length(); i++) {
			indexInfo.add(new Active(data.getJSONObject(i)));
		}
	}

}
