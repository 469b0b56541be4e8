package com.norvavel.ule.lifepay.ule.ui.data;

/**
 * One app of the app center: its icon, package, newest version code, download address, the
 * downloaded file once there is one, and what its button does now.
 */
public class PrdListItem {

	public enum APP_TYPE {
		DOWNLOAD, UPDATE, INSTALL, OPEN, DOWNLOADING
	}

	public APP_TYPE appType = APP_TYPE.DOWNLOAD;
	public String ImageUrl = "";
	public String packageName = "";
	public int versionCode;
	public String downloadUrl = "";
	public String fileUrl = "";
}
