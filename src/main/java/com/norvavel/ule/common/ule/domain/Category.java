/*
 * Models one category with its parent and an optional list of child categories, each child
 * carrying its own brand count. The four id and name keys are required, while each later field
 * falls back to a set value when its key is absent or unreadable.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌最新分类
 * 
 *
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1928711353899801133L;

	public class ChildCategory implements Serializable {
		public String childCategoryId;
		public String childCategoryName;
		public int  	brandCount;
		
		/**
		 * All three child keys are required, and a missing one throws.
		 */
		public ChildCategory(JSONObject jsn) throws JSONException {
			childCategoryId = jsn.getString("childCategoryId");
			childCategoryName = jsn.getString("childCategoryName");
			brandCount = jsn.getInt("brandCount");
		}
		
	}
	/**
	 * 分类id
	 */
	public String categoryId;
	/**
	 * 分类名称
	 */
	public String categoryName;
	/**
	 * 分类父级id
	 */
	public String categoryParentId;
	/**
	 * 分类父级名称
	 */
	public String categoryParentName;

	public String categoryLevel;

	/**
	 * 商品数量
	 */
	public String numOfListings;

	/**
	 * 是否是葉子,true叶子非父节点
	 */
	public String leafCategory;

	/**
	 * 下级类别总数
	 */
	public int childCategoryCount;
	
	/**
	 * 下级类别列表
	 */
	public List<ChildCategory> childCategories = new ArrayList<ChildCategory>();

	public Category(JSONObject json) throws JSONException {
		
		categoryId = json.getString("categoryId");
		categoryName = json.getString("categoryName");
		categoryParentId = json.getString("categoryParentId");
		categoryParentName = json.getString("categoryParentName");
		
		// A missing level, leaf flag or listing count becomes null. A missing child count becomes
		// -1, which separates an absent count from a real 0.
		try{
			categoryLevel = json.getString("categoryLevel");
		}catch(Exception ex){
			categoryLevel =null;
		}

		try{
			leafCategory = json.getString("leafCategory");
		}catch(Exception ex){
			leafCategory =null;
		}
		try{
			numOfListings = json.getString("numOfListings");
		}catch(Exception ex){
			numOfListings =null;
		}
		try{
			childCategoryCount = json.getInt("childCategoryCount");
		}catch(Exception ex){
			childCategoryCount =-1;
		}
		// If childCategories is missing or any child lacks a key, the list is replaced by null,
		// which drops the children already added. An empty array keeps an empty list.
		try{
			JSONArray data = json.getJSONArray("childCategories");			
			for (int i = 0; i < data.length(); i++) {
				childCategories.add(new ChildCategory(data.getJSONObject(i)));
			}
		}catch(Exception ex){
			childCategories = null;
		}
		
	}

}
