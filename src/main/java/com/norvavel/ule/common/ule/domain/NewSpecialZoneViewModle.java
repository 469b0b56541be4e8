/*
 * Reads a total count and a list of promotion-zone items from a JSON reply after passing it to the
 * base class. Each element of the itemInfo array becomes a NewSpecialZoneItem. Elements that fail
 * to parse are skipped, so indexInfo can hold fewer entries than the array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSpecialZoneViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public List<NewSpecialZoneItem> indexInfo = new ArrayList<NewSpecialZoneViewModle.NewSpecialZoneItem>();
	
	public int total = 0;

	public NewSpecialZoneViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// total stays 0 when the key is absent. getInt throws JSONException when the value cannot
		// be read as an int, and that ends the constructor.
		if(jsn.has("total")) {
			this.total = jsn.getInt("total");
		}
		if(jsn.has("itemInfo")) {
			JSONArray ja = jsn.getJSONArray("itemInfo");
			for (int i = 0; i < ja.length(); i++) {
				// Each element has its own try, so one bad element, such as a string where an
				// object is expected, only prints a stack trace and the loop goes on to the next.
				try {
					System.out.println(ja.get(i).toString());
					NewSpecialZoneItem gi = new NewSpecialZoneItem(ja.getJSONObject(i));
					this.indexInfo.add(gi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	public class NewSpecialZoneItem{
		public String promotionId,advertisePic,brandPic,startTime,endTime,prdMaxdiscount,promotionTag1,promotionTag2,promotionTag3,promotionTag4;
		/**
		 * Every field stays null unless its key is present.
		 */
		public NewSpecialZoneItem(JSONObject gn) throws JSONException{
			if(gn.has("promotionId")) {
				this.promotionId = gn.getString("promotionId");
			}
			if(gn.has("advertisePic")) {
				this.advertisePic = gn.getString("advertisePic");
			}
			if(gn.has("brandPic")) {
				this.brandPic = gn.getString("brandPic");
			}
			if(gn.has("startTime")) {
				this.startTime = gn.getString("startTime");
			}
			if(gn.has("endTime")) {
				this.endTime = gn.getString("endTime");
			}
			if(gn.has("prdMaxdiscount")) {
				this.prdMaxdiscount = gn.getString("prdMaxdiscount");
			}
			if(gn.has("promotionTag1")) {
				this.promotionTag1 = gn.getString("promotionTag1");
			}
			if(gn.has("promotionTag2")) {
				this.promotionTag2 = gn.getString("promotionTag2");
			}
			if(gn.has("promotionTag3")) {
				this.promotionTag3 = gn.getString("promotionTag3");
			}
			if(gn.has("promotionTag4")) {
				this.promotionTag4 = gn.getString("promotionTag4");
			}
		}
	}

}
