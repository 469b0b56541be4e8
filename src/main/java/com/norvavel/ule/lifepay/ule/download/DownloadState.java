/*
 * Carries one download's URL, local path, file name, progress percentage and state code in public
 * mutable fields.
 */
package com.norvavel.ule.lifepay.ule.download;

/**
* 返回的下载信息
 */
public class DownloadState {
	public String url = "";
	public String path = "";
	public String fileName = "";
	public int progress;
	public int state;
	/**
	 * 根据state构造下载信息
	 * 
	 * @param state
	 */
	public DownloadState(int state) {
		this.state = state;
	}
}
