package com.norvavel.ule.liberary.UleTakePic.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a picture with the camera or picks one from the album, cut to a width and height when
 * asked, and hands it to the listener as bytes and as Base64 text to send. The listener's dialog
 * stays up until the caller reports the upload with onSuccessConveyData2Net or
 * onFailConvyData2Net. One picture at a time.
 */
public class UleTakePicManager {

	public interface UleTakePicManagerEventLinster {
		void onStartDialogEventLinster(Activity aty);

		void onReturnBackData(String picPhotoPath, byte[] fetchPic);

		void onGetData2Net(String fetchPicBase64DataFlows);

		void onEndDialogEventLinster();
	}

	static UleTakePicManager current;
	UleTakePicManagerEventLinster linster;
	Activity activity;

	public static UleTakePicManager newUleTakePicManagerInstance() {
		return new UleTakePicManager();
	}

	public void setUleTakePicManagerEventLinster(UleTakePicManagerEventLinster l) {
		linster = l;
	}

	public void openCamera4Pic(Context context, String tempPath, boolean crop, int width, int height) {
		open(context, true, tempPath, crop, width, height);
	}

	public void openAlbum4Pic(Context context, boolean crop, int width, int height) {
		open(context, false, null, crop, width, height);
	}

	private void open(Context context, boolean camera, String path, boolean crop, int width, int height) {
		current = this;
		Intent i = new Intent(context, UleTakePicActivity.class);
		if (!(context instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("camera", camera);
		i.putExtra("path", path);
		i.putExtra("crop", crop);
		i.putExtra("width", width);
		i.putExtra("height", height);
		context.startActivity(i);
	}

	public void onSuccessConveyData2Net(String imgUrl) {
		end();
	}

	public void onFailConvyData2Net() {
		end();
	}

	void end() {
		if (linster != null)
			linster.onEndDialogEventLinster();
		if (activity != null)
			activity.finish();
		activity = null;
	}
}
