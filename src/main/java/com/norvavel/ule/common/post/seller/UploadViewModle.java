/*
 * Parses a result response and turns a nested "UploadInfos" object, matched case-sensitively, into
 * an UploadInfo. A missing key or a parse failure leaves uploadInfo null.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadViewModle extends ResultViewModle {

	public UploadInfo uploadInfo;

	public UploadViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			if (jsn.has("UploadInfos")) {
				this.uploadInfo = new UploadInfo(jsn.getJSONObject("UploadInfos"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
