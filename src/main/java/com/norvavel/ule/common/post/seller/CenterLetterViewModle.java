/*
 * Parses a result response. The superclass reads the whole object first. A nested "loginInfos"
 * object then becomes a CenterLetterInfo, and a top-level "content" string replaces the default.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterLetterViewModle extends ResultViewModle {

	public String content = "1511111";
	public CenterLetterInfo centerletterinfo;

	public CenterLetterViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// Any parse failure is printed and swallowed. If building the nested object throws, the
		// "content" read below is skipped and the default value stays.
		try {
			if (jsn.has("loginInfos")) {
				this.centerletterinfo = new CenterLetterInfo(jsn.getJSONObject("loginInfos"));
			}
			if (jsn.has("content"))
				this.content = jsn.getString("content");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
