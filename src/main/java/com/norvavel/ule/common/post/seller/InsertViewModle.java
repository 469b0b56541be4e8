/*
 * Parses a result response and passes a nested "InsertInfos" object, matched case-sensitively, to
 * InsertInfo. A missing key or a parse failure leaves the field null.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertViewModle extends ResultViewModle {

	public InsertInfo InsertInfo;

	public InsertViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			if (jsn.has("InsertInfos")) {
				this.InsertInfo = new InsertInfo(jsn.getJSONObject("InsertInfos"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
