/*
 * Fills a list of Area entries from the response's "areaInfo" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListViewModle extends ResultViewModle {
	private static final long serialVersionUID = -4075267173753364121L;
	public List<Area> areaInfo = new ArrayList<Area>();
	/**
	 * 地区列表
	 * @param jsn
	 * @throws JSONException
	 */
	public AreaListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);	
		try{
			// One outer handler covers the whole loop, so a failure partway through, such as a
			// non-object entry, keeps the areas read so far and drops the rest. A missing array
			// leaves the list empty.
			JSONArray data = jsn.getJSONArray("areaInfo");			
			for (int i = 0; i < data.length(); i++) {
				areaInfo.add(new Area(data.getJSONObject(i)));
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
