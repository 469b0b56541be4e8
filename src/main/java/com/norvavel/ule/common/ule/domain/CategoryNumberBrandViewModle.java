/*
 * Builds a BrandInfo from the required "brandInfo" object. It holds a total, a category id and
 * name, listCountMin, and the Brand entries of its "brands" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryNumberBrandViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = -6908418662569394995L;

	/**
	 * 品牌分类品牌列表
	 *
	 */
	public class BrandInfo{
		
		public int 		total;
		public int 		catergoryId;
		public String 		catergoryName;
		public int 		listCountMin;
		public List<Brand> brands  = new ArrayList<Brand>();
		
		public BrandInfo(JSONObject jsn) throws JSONException {
			
			// Every scalar key is required. catergoryId is read with getInt, so an id sent as
			// non-numeric text fails the parse.
			total = jsn.getInt("total");
			catergoryId = jsn.getInt("catergoryId");
			catergoryName = jsn.getString("catergoryName");
			listCountMin = jsn.getInt("listCountMin");
			
			// total is stored as sent and is not compared with the number of brands read here.
			JSONArray data = jsn.getJSONArray("brands");			
			for (int i = 0; i < data.length(); i++) {
				brands.add(new Brand(data.getJSONObject(i)));
			}
		}
	}
	
	public BrandInfo brandInfo;

	public CategoryNumberBrandViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		brandInfo = new BrandInfo(jsn.getJSONObject("brandInfo")); 
	}

}
