/*
 * Builds a nested CategoryInfo from the response's required "categoryInfo" object. It holds a
 * declared count plus the Category entries of its "categories" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandCategoryInfoViewModle extends ResultViewModle {
	
	
	private static final long serialVersionUID = -2378671645217931285L;
	
	/**
	 * 品牌分类列别表
	 *
	 */
	public class CategoryInfo{
		
		public int 		categoryCount;
		public List<Category> categories  = new ArrayList<Category>();
		
		public CategoryInfo(JSONObject jsn) throws JSONException {
			// categoryCount is stored as sent and is not checked against the array's length, so
			// the two may differ.
			categoryCount = jsn.getInt("categoryCount");
			JSONArray data = jsn.getJSONArray("categories");			
			for (int i = 0; i < data.length(); i++) {
				categories.add(new Category(data.getJSONObject(i)));
			}
		}
	}
	
	public CategoryInfo categoryInfo;

	public BrandCategoryInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// Every step here is required, and a missing object or key, or a failing Category, throws
		// out of the constructor.
		categoryInfo = new CategoryInfo(jsn.getJSONObject("categoryInfo"));
	}

}
