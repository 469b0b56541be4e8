/* Stand-in for JSON for Java ME (org.json.me, which no Maven registry serves): the members the app calls, handed on to org.json. */
package org.json.me;

public class JSONObject {
	final org.json.JSONObject o;

	public JSONObject() {
		o = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			o = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			o.put(key, value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public boolean has(String key) {
		return o.has(key);
	}

	public String optString(String key) {
		return o.optString(key);
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray a = o.optJSONArray(key);
		return a == null ? null : new JSONArray(a);
	}

	public String toString() {
		return o.toString();
	}
}
