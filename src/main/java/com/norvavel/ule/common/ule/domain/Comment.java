/*
 * A serializable product review read from a JSON object. Most fields use optString, so missing
 * keys become empty strings. commentDay is the exception: a seconds timestamp is formatted as
 * local date-time text, and any other value is kept raw.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
	private static final long serialVersionUID = 2938371153899811116L;
	
	 public String usrOnlyid;
	 public String usrName;
	 public String productQuality;
	 public String serviceQuality;
	 public String logisticsSpeed;
	 public String plusComment;
	 public String merchantExplain;
	 public String merchantPlusExplain;
	 public String createTime;
	 public String commentDay;
	 public String commentId;
	 public String commentContent;
	 
	public Comment(JSONObject jsn) throws JSONException
	{
		usrName = jsn.optString("usrName");
		productQuality= jsn.optString("productQuality");
		serviceQuality= jsn.optString("serviceQuality");
		logisticsSpeed= jsn.optString("logisticsSpeed");
		plusComment= jsn.optString("plusComment");
		merchantExplain= jsn.optString("merchantExplain");
		merchantPlusExplain= jsn.optString("merchantPlusExplain");
		createTime= jsn.optString("createTime");
		// If getLong fails because the value is non-numeric text, the catch keeps the raw string.
		// An absent key leaves commentDay null.
		try {
			if (jsn.has("commentDay")) {
				// The value is taken as seconds, so it is multiplied to milliseconds: 60 becomes
				// 60000 ms.
				long minisec = jsn.getLong("commentDay") * 1000;
				Date date = new Date(minisec);
				// Formatting follows the JVM default time zone and locale.
				SimpleDateFormat from = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				this.commentDay = from.format(date);
			}

		} catch (Exception e) {
			// not a numeric timestamp: keep the raw value
			if (jsn.has("commentDay")) {
				commentDay = jsn.getString("commentDay");
			}
		}
		commentId = jsn.optString("commentId");
		commentContent= jsn.optString("commentContent");
	}
	
	/**
	 * This constructor leaves every field null, for building a Comment without JSON.
	 */
	public Comment() {
	}
}
