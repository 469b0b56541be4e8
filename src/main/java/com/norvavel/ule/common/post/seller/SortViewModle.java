/*
 * Builds a SortInfo from the required "menuList" object; getJSONObject throws JSONException when
 * it is absent, and the exception reaches the caller. The superclass is built by its no-argument
 * constructor and never sees jsn.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分拣员查询动态数据类
 * 
 */
public class SortViewModle extends ResultViewModle {

	public com.norvavel.ule.common.post.seller.SortInfo sortInfo;

	public SortViewModle(JSONObject jsn) throws JSONException {
		this.sortInfo = new com.norvavel.ule.common.post.seller.SortInfo(jsn.getJSONObject("menuList"));

	}

}
