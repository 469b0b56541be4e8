/*
 * A coupon parsed from a JSON object in which every key is optional: present keys overwrite null
 * or empty defaults. couponDesc is settled by assignment order, so desc beats remark and remark
 * beats couponDesc. Each limitInfo element becomes a LimitInfo, and one bad element is skipped
 * without losing the rest.
 */
package com.norvavel.ule.common.ule.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfo {
	public String id;
	public String code;

	public String amount;

	public String typeId;
	public String userId;
	public String status;
	public String orderId;
	public String usedUserId;
	public String usedTime;
	public String activeDate ;
	public String expiredDate;
	public String couponDesc = ""; 
	
	public String storeId = "";
	public String listId = "";
	public String remark;
	public String desc="";
	public String currentTime = "";
	public String storeID = "";
	public ArrayList<LimitInfo> limitInfo = new ArrayList<LimitInfo>(); 
	
	/**
	 * The no-argument form leaves fields at their initializers, for building a coupon in code.
	 */
	public CouponInfo(){super();}
	public CouponInfo(JSONObject jsn) throws JSONException{
		if (jsn.has("id")) 	{ this.id = jsn.getString("id"); }
		if (jsn.has("code")) 	{ this.code = jsn.getString("code"); }
		if (jsn.has("amount"))  { this.amount = jsn.getString("amount");}
		if (jsn.has("typeId")) 	{ this.typeId = jsn.getString("typeId"); }
		if (jsn.has("userId")) 	{ this.userId = jsn.getString("userId"); }
		if (jsn.has("status")) 	{ this.status = jsn.getString("status"); }
		if (jsn.has("orderId")) 	{ this.orderId = jsn.getString("orderId"); }
		if (jsn.has("usedUserId")) 	{ this.usedUserId = jsn.getString("usedUserId"); }
		if (jsn.has("usedTime")) 	{ this.usedTime = jsn.getString("usedTime"); }
		if (jsn.has("activeDate")) 	{ this.activeDate = jsn.getString("activeDate"); }
		if (jsn.has("couponDesc")) 	{ this.couponDesc = jsn.getString("couponDesc"); }
		if (jsn.has("expiredDate")) 	{ this.expiredDate = jsn.getString("expiredDate"); }
		if (jsn.has("storeId"))   { this.storeId = jsn.optString("storeId"); }
		if(jsn.has("listId")){this.listId = jsn.optString("listId");}
		// remark replaces couponDesc because it is read after it. For example, couponDesc "A" with
		// remark "B" gives "B".
		if(jsn.has("remark")){
			this.remark = jsn.getString("remark");
			this.couponDesc = remark;
		}
		// desc is read last and wins over both: with remark "B" and desc "C", couponDesc ends as
		// "C".
		if(jsn.has("desc")){
			this.desc = jsn.optString("desc");
			this.couponDesc = desc;
		}
		// Unlike the other keys, currentTime is always reassigned, so a missing key gives an empty
		// string.
		this.currentTime = jsn.optString("currentTime");
		if(jsn.has("limitInfo")){
			// If limitInfo is present but not an array, getJSONArray throws and the exception
			// leaves the constructor.
			JSONArray jsa = jsn.getJSONArray("limitInfo");
			for (int i = 0; i < jsa.length(); ++i)
			{
				// Each element is caught separately, so a bad entry is printed and skipped while
				// later ones are still added.
				try {
					this.limitInfo.add(new LimitInfo(jsa.getJSONObject(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	/**
	 * One restriction on a coupon, with absent keys leaving fields null. As an inner class, each
	 * instance keeps a reference to its CouponInfo.
	 */
	public class LimitInfo{
		public String id;
		public String limitType;

		public String typeId;
		public String desc1;
		public String desc2;
		
		public LimitInfo(JSONObject jsn) throws JSONException{
			if (jsn.has("id")) 	{ this.id = jsn.getString("id"); }
			if (jsn.has("limitType")) 	{ this.limitType = jsn.getString("limitType"); }
			if (jsn.has("typeId")) 	{ this.typeId = jsn.getString("typeId"); }
			if (jsn.has("desc1")) 	{ this.desc1 = jsn.getString("desc1"); }
			if (jsn.has("desc2")) 	{ this.desc2 = jsn.getString("desc2"); }
		}
	}
}
