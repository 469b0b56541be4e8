/*
 * Serializable login result read from a JSON object, with each field set only when its key exists.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo implements Serializable {


	private static final long serialVersionUID = 1988711353899801116L;

	public String orgCode;
	/** 返回操作码：OK为成功*/
	public String returnCode;
	public String usrName;
	public String stationName;

	/** 返回消息*/
	public String returnMessage;
	public String usrOnlyid;

	/**
	 * Missing keys leave fields null here, unlike the no-arg constructor, so callers may meet both
	 * null and empty values.
	 */
	public LoginInfo(JSONObject jsn) throws JSONException {

		if (jsn.has("returnCode"))
			this.returnCode = jsn.optString("returnCode");
		if (jsn.has("usrName"))
			this.usrName = jsn.optString("usrName");
		if (jsn.has("stationName"))
			this.stationName = jsn.optString("stationName");
		if (jsn.has("orgCode"))
			this.orgCode = jsn.optString("orgCode");
		if (jsn.has("usrOnlyid"))
			this.usrOnlyid = jsn.optString("usrOnlyid");
		if (jsn.has("returnMessage"))
			this.returnMessage = jsn.optString("returnMessage");

	}

	/**
	 * Sets every field to an empty string except stationName, which stays null.
	 */
	public LoginInfo() {
		super();
		this.orgCode = "";
		this.returnCode = "";
		this.usrName = "";
		this.returnMessage = "";
		this.usrOnlyid="";
	}

}
