/*
 * Parses a response into an optional totalCount string and a list of VillageItems built from the
 * "items" array. Each entry is parsed on its own, and any entry whose construction throws is
 * skipped.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VillageItemsListViewModle extends ResultViewModle {
	public String totalCount;

	public List<VillageItems> villageItems = new ArrayList<VillageItems>();
	public VillageItemsListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try{
			// Both keys are optional. A missing key leaves totalCount null or villageItems empty.
			if(jsn.has("totalCount")){
				 totalCount=jsn.getString("totalCount");
			}
			if(jsn.has("items")){
				JSONArray data = jsn.getJSONArray("items");			
				for (int i = 0; i < data.length(); i++) {
					try{
						// A failing entry is logged and dropped, so list positions need not match
						// positions in the JSON array.
						villageItems.add(new VillageItems(data.getJSONObject(i)));
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
