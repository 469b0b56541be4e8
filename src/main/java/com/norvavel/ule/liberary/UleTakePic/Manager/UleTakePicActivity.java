package com.norvavel.ule.liberary.UleTakePic.Manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norvavel.ule.liberary.UleTakePic.thread.PictureSubmitThread;

import java.io.InputStream;

/**
 * Runs one picture for UleTakePicManager: opens the camera or the album, cuts the picture to the
 * asked size, prepares it on PictureSubmitThread and hands it on; it closes when the manager is
 * told how the upload went, or at once when nothing was taken.
 */
public class UleTakePicActivity extends Activity {

	private final UleTakePicManager manager = UleTakePicManager.current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		Intent pick;
		if (getIntent().getBooleanExtra("camera", true)) {
			pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
		}
		try {
			startActivityForResult(pick, 1);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap picture = resultCode == RESULT_OK && data != null ? read(data) : null;
		if (picture == null || manager == null) {
			finish();
			return;
		}
		if (getIntent().getBooleanExtra("crop", false))
			picture = cut(picture, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0));
		manager.activity = this;
		if (manager.linster != null)
			manager.linster.onStartDialogEventLinster(this);
		new PictureSubmitThread(picture, getIntent().getStringExtra("path"), new PictureSubmitThread.OnPictureReady() {
			public void onReady(String path, byte[] jpeg, String base64) {
				if (manager.linster == null) {
					manager.end();
					return;
				}
				manager.linster.onReturnBackData(path, jpeg);
				manager.linster.onGetData2Net(base64);
			}
		}).submit();
	}

	/** The camera's picture from the result extras, or the album's from its address. */
	private Bitmap read(Intent data) {
		if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)
			return (Bitmap) data.getExtras().get("data");
		if (data.getData() == null)
			return null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** The middle of the picture in the width:height ratio, scaled to width x height. */
	static Bitmap cut(Bitmap src, int width, int height) {
		if (width <= 0 || height <= 0)
			return src;
		int w = src.getWidth(), h = src.getHeight();
		int cw = Math.min(w, h * width / height), ch = Math.min(h, w * height / width);
		Bitmap mid = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(mid, width, height, true);
	}
}
