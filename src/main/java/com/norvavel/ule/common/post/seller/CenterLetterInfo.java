/*
 * Wraps the "content" string of a JSON object in a serializable holder. optString turns a missing
 * key into an empty string.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONObject;

public class CenterLetterInfo implements Serializable {


	private static final long serialVersionUID = 1988711353899801116L;

	public String content = "";

	public CenterLetterInfo(JSONObject jsn) throws Exception {
		this.content = jsn.optString("content");
	}


}
