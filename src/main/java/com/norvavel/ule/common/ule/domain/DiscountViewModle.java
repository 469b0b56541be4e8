/*
 * Reads discount details for an item and a store from a response after the base result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountViewModle  extends ResultViewModle {

	private static final long serialVersionUID = 9012106464450547702L;
	
	public String itemId;
	public String storeId;
	public String couponType;
	public String discountAmount;
	
	public DiscountViewModle(JSONObject jsn) throws JSONException
	{
		super(jsn);
		
		// Each key is copied only when present, so absent ones stay null rather than taking the
		// empty string optString would give.
		if (jsn.has("itemId")) { this.itemId = jsn.optString("itemId"); }
		if (jsn.has("storeId")) { this.storeId = jsn.optString("storeId"); }
		if (jsn.has("couponType")) { this.couponType = jsn.optString("couponType"); }
		if (jsn.has("discountAmount")) { this.discountAmount = jsn.optString("discountAmount"); }
	}
}
