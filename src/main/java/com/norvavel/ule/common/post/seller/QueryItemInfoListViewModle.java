/*
 * Parses a result response and copies itemName, qty, salePrice and purPrice from the top level of
 * the object.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryItemInfoListViewModle extends ResultViewModle {

	public String itemName = "";
	public String qty = "";
	public String salePrice = "";
	public String purPrice = "";

	public QueryItemInfoListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// When a key is absent, the has check keeps the "" initializer, so none of the four
			// fields is ever null after construction.
			if (jsn.has("itemName")) {
				this.itemName = jsn.optString("itemName");
			}
			if (jsn.has("qty")) {
				this.qty= jsn.optString("qty");
			}
			if (jsn.has("salePrice")) {
				this.salePrice= jsn.optString("salePrice");
			}
			if (jsn.has("purPrice")) {
				this.purPrice= jsn.optString("purPrice");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
