/*
 * Shows a dialog without a window title, built from the twobtn_layout resource, with its own
 * title, message, confirm and cancel views. Each button click is forwarded to a TwoBtnListener.
 * The text views exist only after onCreate, so setTitle and setMessage calls made before it runs
 * are ignored. Neither button dismisses the dialog by itself.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * 两个按钮的dialog
 * 
 */
public class TwoBtnDialog extends Dialog implements View.OnClickListener{

	private TextView tb_title,tb_message,tb_confirm,tb_cancel;
	
	public TwoBtnDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public TwoBtnDialog(Context context, int theme) {
		super(context, theme);
	}

	public TwoBtnDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.twobtn_layout);
		
		tb_title = (TextView) findViewById(R.id.tb_title);
		tb_message = (TextView) findViewById(R.id.tb_message);
		tb_confirm = (TextView) findViewById(R.id.tb_confirm);
		tb_cancel = (TextView) findViewById(R.id.tb_cancel);
		
		tb_confirm.setOnClickListener(this);
		tb_cancel.setOnClickListener(this);
	}
	
	/**
	 * A String overload that writes the layout's own title view rather than the window title.
	 */
	public void setTitle(String title){
		if(tb_title != null){
			tb_title.setText(title);
		}
	}
	
	public void setMessage(String message){
		if(tb_message != null){
			tb_message.setText(message);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing.
		switch (v.getId()) {
		case R.id.tb_confirm:
			if(l != null){
				l.onConfirmCilck();
			}
			break;
			
		case R.id.tb_cancel:
			if(l != null){
				l.onCancel();
			}
			break;
		}
		
	}
	
	private TwoBtnListener l;
	
	public void setOnTwoBtnListener(TwoBtnListener l){
		this.l = l;
	}
	
	public interface TwoBtnListener{
		public void onConfirmCilck();
		public void onCancel();
	}
}
