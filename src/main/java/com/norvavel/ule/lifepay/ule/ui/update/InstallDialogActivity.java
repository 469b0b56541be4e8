/*
 * An activity whose only content is an alert dialog built from its intent extras. OK hands the
 * path to UpdateUtil.installApk, and cancel does nothing more.
 */
package com.norvavel.ule.lifepay.ule.ui.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

/**
 * The new version is already downloaded: offers to install the package at "install_path", with
 * the "install_describe" text; either answer closes the screen.
 */
public class InstallDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path is read once and kept final for the click listener; a missing extra is passed
		// on as null.
		final String path = getIntent().getStringExtra("install_path");
		new AlertDialog.Builder(this)
				.setMessage(UtilTools.updateMessageFormat(getIntent().getStringExtra("install_describe")))
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateUtil.installApk(InstallDialogActivity.this, path);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissal follows either button and the back key, so the activity always
						// closes along with its dialog.
						finish();
					}
				}).show();
	}
}
