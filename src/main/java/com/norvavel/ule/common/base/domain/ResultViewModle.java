package com.norvavel.ule.common.base.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common head of every answer: returnCode ("0000" reads as 0) and returnMessage.
 */
public class ResultViewModle implements Serializable {

	private static final long serialVersionUID = 1L;
	public int returnCode = -1;
	public String returnMessage = "";

	public ResultViewModle() {
	}

	public ResultViewModle(JSONObject jsn) throws JSONException {
		this.returnCode = jsn.optInt("returnCode", -1);
		this.returnMessage = jsn.optString("returnMessage");
	}

	/** The text without its html tags, with the common entities as plain characters; null gives "". */
	public static String filterhtml(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}
}
