/*
 * Reads a required totalCount string and a list of ByCls entries built from the required
 * "indexInfo" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByClsModle extends ResultViewModle {

	private static final long serialVersionUID = 6720419599447157178L;
	public String totalCount;
	public List<ByCls> lb =new ArrayList<ByCls>();
	
	public ByClsModle(JSONObject jsn) throws JSONException{
		super(jsn);
		
		// Nothing here is optional: a missing totalCount or indexInfo throws JSONException, and so
		// does a failing entry during the list build.
		totalCount = jsn.getString("totalCount");
		JSONArray list   =   jsn.getJSONArray("indexInfo");   
		for(int i = 0 ; i < list.length() ; i++) {   
			ByCls bycls=new ByCls(list.getJSONObject(i));
			lb.add(bycls);
		}
	}
}
