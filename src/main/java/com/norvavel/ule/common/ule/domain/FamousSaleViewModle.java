/*
 * Parses a sale listing: a total string, plus an itemInfo array mapped to FamousSaleItem objects
 * after the base result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousSaleViewModle extends ResultViewModle{
	
	private static final long serialVersionUID = 1L;
	
	public String total;
	
	public List<FamousSaleItem> itemInfo = new ArrayList<FamousSaleItem>();
	
	
	public FamousSaleViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if(jsn.has("total")){
			this.total = jsn.optString("total");
		}
		// optJSONArray returns null for an absent or non-array value, so the loop is skipped and
		// itemInfo stays empty.
		if(jsn.optJSONArray("itemInfo") != null){
			JSONArray ja = jsn.optJSONArray("itemInfo");
			for(int i = 0;i<ja.length();i++){
				// Each item is caught on its own, so a failing element is printed and skipped.
				// optJSONObject passes null for a non-object element.
				try {
					itemInfo.add(new FamousSaleItem(ja.optJSONObject(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
