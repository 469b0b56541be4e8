/*
 * Result model that adds nothing to ResultViewModle; all parsing happens in the superclass
 * constructor.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertInfo extends ResultViewModle {



	public InsertInfo(JSONObject jsn) throws JSONException {
		super(jsn);
	}
}
