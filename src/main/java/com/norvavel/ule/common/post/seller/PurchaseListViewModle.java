package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseListViewModle extends ResultViewModle {

	public PurchaseInfo purchaseInfo;

	public PurchaseListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// "results" is read as a single object; purchaseInfo stays null when it is absent, and
			// parse errors are only logged.
			if (jsn.has("results")) {
				this.purchaseInfo = new PurchaseInfo(jsn.getJSONObject("results"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
