/*
 * Parses a result response and, when a "deleteInfos" object is present, turns it into a
 * DeleteInfo. Otherwise deleteInfo stays null.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteViewModle extends ResultViewModle {

	public DeleteInfo deleteInfo;

	public DeleteViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// getJSONObject throws if "deleteInfos" is not an object. The exception is printed and
		// deleteInfo stays null.
		try {
			if (jsn.has("deleteInfos")) {
				this.deleteInfo = new DeleteInfo(jsn.getJSONObject("deleteInfos"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
