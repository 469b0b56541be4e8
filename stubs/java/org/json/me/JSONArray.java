/* Stand-in for JSON for Java ME (org.json.me, which no Maven registry serves): the members the app calls, handed on to org.json. */
package org.json.me;

public class JSONArray {
	private final org.json.JSONArray a;

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject o = a.optJSONObject(index);
		return o == null ? null : new JSONObject(o);
	}
}
