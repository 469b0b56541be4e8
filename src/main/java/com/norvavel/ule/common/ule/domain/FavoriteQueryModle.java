/*
 * Parses a favorites query: totalCount and a favoriteInfo array, with each element turned into a
 * FavoriteItem after the base result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteQueryModle extends ResultViewModle {

	private static final long serialVersionUID = 8628613797672105091L;

	public String totalCount;

	public List<FavoriteItem> favoriteInfo = new ArrayList<FavoriteItem>();

	public FavoriteQueryModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// One try covers both steps, so an error stops the loop there. Items already added stay in
		// favoriteInfo.
		try{
			if(jsn.has("totalCount")){
				this.totalCount = jsn.getString("totalCount");
			}
			if(jsn.has("favoriteInfo")){
				JSONArray datas = jsn.getJSONArray("favoriteInfo");
				for (int i = 0; i < datas.length(); i++) {
					this.favoriteInfo.add(new FavoriteItem(datas.getJSONObject(i)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Declares no members.
	 */
	public class Favorite{
	
	}
}
