/*
 * Bundles the app's version code and name, session id, UUID, app key and secret, market channel
 * and token, all set by the constructor. The fields are public, so any holder can change them
 * afterwards.
 */
package com.norvavel.ule.common.base.domain;

import java.io.Serializable;

public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String versionCode;
	public String versionName;
	public String SessionID;
	public String UUID;
	public String Appkey;
	public String Appsec;
	public String android_market;
	public String Token;

	public AppInfo(String versionCode, String versionName, String sessionID, String uuid,
			String appkey, String appsec, String market, String token) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.SessionID = sessionID;
		this.UUID = uuid;
		this.Appkey = appkey;
		this.Appsec = appsec;
		this.android_market = market;
		this.Token = token;
	}
}
