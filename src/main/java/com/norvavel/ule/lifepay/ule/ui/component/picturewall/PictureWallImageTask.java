package com.norvavel.ule.lifepay.ule.ui.component.picturewall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.norvavel.ule.api.base.util.UleLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one picture of the wall (from the cache file, else from its address, then cached), scales
 * it to the wall's cells and sends BITMAP_LOADED with a BmpObj to the handler, or BITMAP_LOAD_ERR.
 * A picture at least twice as wide as high takes two cells across, twice as high two cells down.
 */
public class PictureWallImageTask implements Runnable {
	private String url;
	private Handler handler;
	private int unit;
	private int spacing;
	private Object attr;

	public PictureWallImageTask(String url, Handler handler, int unit, int spacing, Object attr) {
		this.url = url;
		this.handler = handler;
		this.unit = unit;
		this.spacing = spacing;
		this.attr = attr;
	}

	@Override
	public void run() {
		try {
			Bitmap bmp = BitmapLoader.getBitmapFromFile(url);
			if (bmp == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					InputStream in = conn.getInputStream();
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				if (bmp != null)
					BitmapLoader.saveBitmapToFile(bmp, url);
			}
			if (bmp == null) {
				handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
				return;
			}
			BmpObj obj = new BmpObj();
			obj.url = url;
			obj.attr = attr;
			int w = unit, h = unit;
			if (bmp.getWidth() >= bmp.getHeight() * 2) {
				obj.type = PictureWall.BMP_HONRIZONTAL;
				w = unit * 2 + spacing;
			} else if (bmp.getHeight() >= bmp.getWidth() * 2) {
				obj.type = PictureWall.BMP_VERTICAL;
				h = unit * 2 + spacing;
			}
			obj.bmp = Bitmap.createScaledBitmap(bmp, Math.max(w, 1), Math.max(h, 1), true);
			handler.obtainMessage(BitmapLoader.BITMAP_LOADED, obj).sendToTarget();
		} catch (Exception e) {
			UleLog.excaption(e);
			handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
		}
	}
}
