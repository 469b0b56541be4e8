package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.norvavel.ule.lifepay.R;

/**
 * The "get code" button: once a code is asked for it waits 60 seconds, counting down, before it
 * can be pressed again.
 */
public class GetValidateCodeButton extends Button {

	private CharSequence text;
	private CountDownTimer timer;

	public GetValidateCodeButton(Context context) {
		super(context);
	}

	public GetValidateCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GetValidateCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Disables the button for 60 seconds. */
	public void setDisable() {
		cancel();
		text = getText();
		setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText(getResources().getString(R.string.validate_code_wait, (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				GetValidateCodeButton.this.cancel();
			}
		}.start();
	}

	/** Ends the wait: the button can be pressed again. */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			setText(text);
		}
		setEnabled(true);
	}
}
