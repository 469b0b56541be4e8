package com.norvavel.ule.liberary.UleTakePic.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.norvavel.ule.common.thread.threadspool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Turns a picture into what is sent to the server, off the main thread: JPEG bytes (also written
 * to a file when a path is given) and their Base64 text. The result comes back on the main thread.
 */
public class PictureSubmitThread implements Runnable {

	public interface OnPictureReady {
		void onReady(String path, byte[] jpeg, String base64);
	}

	/** The pool pictures are prepared on; the application sets it at start. */
	public static threadspool mPool;

	private final Bitmap bitmap;
	private final String path;
	private final OnPictureReady ready;

	public PictureSubmitThread(Bitmap bitmap, String path, OnPictureReady ready) {
		this.bitmap = bitmap;
		this.path = path;
		this.ready = ready;
	}

	public void submit() {
		try {
			mPool.push(this);
		} catch (Exception e) {
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		final byte[] jpeg = bos.toByteArray();
		final String base64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
		String written = null;
		if (path != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
				out.write(jpeg);
				out.close();
				written = path;
			} catch (Exception e) {
				// the picture is still sent, only not kept
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		final String file = written;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready.onReady(file, jpeg, base64);
			}
		});
	}
}
