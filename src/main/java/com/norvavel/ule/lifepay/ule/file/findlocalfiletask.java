/*
 * Looks in three storage folders for a saved file named after the decimal absolute hash of the
 * download path, then hands the result to a Handler as a message with what 0 and this task as obj.
 * The receiver reads pathstring, which stays null when no copy exists.
 */
package com.norvavel.ule.lifepay.ule.file;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.common.thread.threadspool;
import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;

import java.io.File;

public class findlocalfiletask implements Runnable {
	private Handler _hd = null;
	private String _downpath = null;
	public String orgdownpath = null;
	public String pathstring = null;
	public String filename = null;
	private threadspool executor = null;

	private Config _config = null;
	private ulifeandroiddevice _device = null;

	/** Looks for the download of downpath on the device; the result goes to hd. */
	public findlocalfiletask(Handler hd, String downpath, ulifeandroiddevice device, threadspool executor) {
		this._hd = hd;
		this._downpath = downpath;
		this._device = device;
		this.executor = executor;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so start needs a thread with one; the
	 * search is posted there or pushed to the executor, whose errors are ignored.
	 */
	public void start() {
		Handler tmp = new Handler();

		if (executor != null) {
			tmp.post(new Runnable() {
				@Override
				public void run() {

					try {
						findlocalfiletask.this.executor.push(findlocalfiletask.this);
					} catch (Exception e) {

					}

				}
			});
		} else {
			tmp.post(this);
		}
	}

	@Override
	public void run() {
		if (this._hd != null) {
			filename = String.valueOf(Math.abs(_downpath.hashCode()));
			File path = fileUtility.getExternalStorage4Download(this._device, false);
			if (fileUtility.isFileExist(path, this.filename)) {
				this.pathstring = path.getPath() + "/" + this.filename;
			}

			// Later matches overwrite earlier ones, so internal download storage wins over
			// internal storage, which wins over external download storage.
			path = fileUtility.getInternalStorage(this._device, false);
			if (fileUtility.isFileExist(path, this.filename)) {
				this.pathstring = path.getPath() + "/" + this.filename;
			}

			path = fileUtility.getInternalStorage4Download(this._device, false);
			if (fileUtility.isFileExist(path, this.filename)) {
				this.pathstring = path.getPath() + "/" + this.filename;
			}
			Message message = this._hd.obtainMessage(0, this);
			this._hd.sendMessage(message);
		}
	}
}
