/*
 * Builds a CategoryInfo from the required "categoryInfo" object. It holds a count, version and
 * update time strings, and the Category list from its "categories" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfoViewModle extends ResultViewModle{

	private static final long serialVersionUID = -3042473418750220192L;
	/**
	 * 分类信息
	 * @ClassName CategoryInfo
	 *
	 */
	public class CategoryInfo{
		
		public int categoryCount;
		public String updateTime ;
		public String categoryVersion;
		public List<Category> categories  = new ArrayList<Category>();
		
		public CategoryInfo(JSONObject jsn) throws JSONException {
			// All four keys are required. An absent key throws JSONException out of both
			// constructors, so no view model is returned.
			categoryCount = jsn.getInt("categoryCount");
			categoryVersion = jsn.getString("categoryVersion");
			updateTime = jsn.getString("updateTime");
			// A Category with a missing required key aborts the whole list, while the optional
			// fields of a Category fall back inside Category instead.
			JSONArray data = jsn.getJSONArray("categories");			
			for (int i = 0; i < data.length(); i++) {
				categories.add(new Category(data.getJSONObject(i)));
			}
		}
		
	}
	
	public CategoryInfo categoryInfo;

	public CategoryInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		categoryInfo = new CategoryInfo(jsn.getJSONObject("categoryInfo")); 
	}

}
