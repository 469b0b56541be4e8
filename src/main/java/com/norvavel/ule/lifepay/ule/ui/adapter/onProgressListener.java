/*
 * Progress callbacks: a start with a file name, a long progress value and an error.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

public interface onProgressListener {

	public void onprogress(long l);
	public void onStart(String filename);
	public void onError();
}
