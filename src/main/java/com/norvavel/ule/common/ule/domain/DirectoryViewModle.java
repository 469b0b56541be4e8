/*
 * Wraps a response's directory object in a DirectoryInfo after the base result fields, and renders
 * it through toString.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1046623935994805582L;

	public DirectoryInfo directory;

	public DirectoryViewModle(JSONObject jso) throws JSONException {
		super(jso);

		// A missing or malformed directory is printed and leaves directory null.
		try {
			JSONObject j = jso.getJSONObject("directory");
			directory = new DirectoryInfo(j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// String.valueOf renders a null directory as the text null instead of throwing.
		String strDirectory = "directory: {" + String.valueOf(directory) + " }";
		StringBuilder sb = new StringBuilder();
		sb.append(strDirectory);
		return sb.toString();
	}

}
