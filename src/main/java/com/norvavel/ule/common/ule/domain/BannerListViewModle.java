/*
 * Turns the response's required "bannerInfos" array into Banner entries, in order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = 8162588938568697373L;
	
	public List<Banner> bannerInfos  = new ArrayList<Banner>();

	public BannerListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		
		// This is unguarded: a missing array or a failing entry throws out of the constructor, so
		// no partial list is returned.
		JSONArray data = jsn.getJSONArray("bannerInfos");
		for (int i = 0; i < data.length(); i++) {
			bannerInfos.add(new Banner(data.getJSONObject(i)));
		}
	}

}
