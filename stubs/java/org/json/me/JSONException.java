/* Stand-in for JSON for Java ME (org.json.me, which no Maven registry serves): its checked exception. */
package org.json.me;

public class JSONException extends Exception {
	public JSONException(String message) {
		super(message);
	}
}
