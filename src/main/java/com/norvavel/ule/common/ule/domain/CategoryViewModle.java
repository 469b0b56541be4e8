/*
 * Wraps a JSON response. The superclass parses the base result fields first, then the nested
 * categoryInfo object is wrapped.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewModle  extends ResultViewModle {

	
	private static final long serialVersionUID = -6151635232740315559L;
	
	public CategoryInfo categoryInfo;
	
	public CategoryViewModle(JSONObject jsn) throws JSONException
	{
		super(jsn);
		// If categoryInfo is missing or malformed, the error is only printed and the field stays
		// null.
		try{
			this.categoryInfo = new CategoryInfo(jsn.getJSONObject("categoryInfo"));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
