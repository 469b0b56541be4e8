/*
 * A title-less error dialog with a title, a message and one confirm button; the views are looked
 * up once in the constructor, so the setters work before show(), and confirming dismisses the
 * dialog and then calls the listener, if set, with the clicked button.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * 错误提示框：标题、信息和一个确定按钮，点确定关闭并通知监听者
 */
public class ErrorDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView messageText;
	private OnErrorDialogConfirmLinstener linstener;

	public interface OnErrorDialogConfirmLinstener {
		public void onClick(View v);
	}

	public ErrorDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ulife_error_dialog);
		titleText = (TextView) findViewById(R.id.error_dialog_title);
		messageText = (TextView) findViewById(R.id.error_dialog_message);
		findViewById(R.id.error_dialog_confirm).setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setMessageText(String message) {
		messageText.setText(message);
	}

	public void setOnErrorDialogConfirmLinstener(OnErrorDialogConfirmLinstener l) {
		linstener = l;
	}

	@Override
	public void onClick(View v) {
		// The dialog is already dismissed by the time the listener runs.
		dismiss();
		if (linstener != null) {
			linstener.onClick(v);
		}
	}
}
