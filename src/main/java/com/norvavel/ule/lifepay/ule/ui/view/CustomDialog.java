package com.norvavel.ule.lifepay.ule.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the given style showing the view that is added to it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public void addContentView(View view) {
		setContentView(view);
	}
}
