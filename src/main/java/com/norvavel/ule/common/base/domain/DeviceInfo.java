/*
 * Holds the phone's ids, network state, screen density and cache folder, filled field by field
 * through setters, and deviceinfojson() writes a subset of them to a JSON string.
 */
package com.norvavel.ule.common.base.domain;

import java.io.File;

import org.json.JSONObject;

/**
 * What the device manager learns about the phone; deviceinfojson() is the baseInfo that the
 * services send.
 */
public class DeviceInfo {

	/**
	 * The strings start as "", so deviceinfojson() writes an empty value rather than leaving a key
	 * out before the setters run. networktype starts at 0, netconnected at true and density at 1.
	 */
	private String deviceId = "";
	private String deviceType = "";
	private String androidID = "";
	private String UUID = "";
	private String sessionID = "";
	private String appVersionName = "";
	private String line1num = "";
	private int networktype;
	private boolean netconnected = true;
	private float density = 1f;
	private File externalcachepath;

	/**
	 * Writes only deviceId, deviceType, androidId, uuid, sessionId, appVersionName and
	 * networkType, e.g. {"deviceId":"d1",...,"networkType":1}. line1num, the connection flag,
	 * density and the cache path are left out, and some keys differ in case from their fields,
	 * such as androidID becoming androidId.
	 */
	public String deviceinfojson() {
		JSONObject js = new JSONObject();
		try {
			js.put("deviceId", deviceId);
			js.put("deviceType", deviceType);
			js.put("androidId", androidID);
			js.put("uuid", UUID);
			js.put("sessionId", sessionID);
			js.put("appVersionName", appVersionName);
			js.put("networkType", networktype);
		} catch (Exception e) {
			// A failed put is only printed, and the keys added so far are still returned.
			e.printStackTrace();
		}
		return js.toString();
	}

	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getAndroidID() { return androidID; }
	public void setAndroidID(String androidID) { this.androidID = androidID; }
	public String getUUID() { return UUID; }
	public void setUUID(String uuid) { this.UUID = uuid; }
	public String getSessionID() { return sessionID; }
	public void setSessionID(String sessionID) { this.sessionID = sessionID; }
	public void setAppVersionName(String appVersionName) { this.appVersionName = appVersionName; }
	public String getLine1num() { return line1num; }
	public void setLine1num(String line1num) { this.line1num = line1num; }
	/** 0 for a mobile network, anything else for wifi. */
	public int getNetworktype() { return networktype; }
	public void setNetworktype(int networktype) { this.networktype = networktype; }
	public boolean isNetconnected() { return netconnected; }
	public void setNetconnected(boolean netconnected) { this.netconnected = netconnected; }
	public float getDensity() { return density; }
	public void setDensity(float density) { this.density = density; }
	public File getExternalcachepath() { return externalcachepath; }
	public void setExternalcachepath(File externalcachepath) { this.externalcachepath = externalcachepath; }
}
