/*
 * An ImageView used as a two-state checkbox. A click flips state, swaps between the checked and
 * unchecked drawables, then forwards the click to the listener given to setListener; setChecked
 * changes state and image without calling that listener.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norvavel.ule.lifepay.R;

public class UleCheckBox extends ImageView {

	private int checkRes = R.drawable.flight_widget_enter_press;

	private int unCheckRes = R.drawable.flight_widget_enter_no;

	private boolean state = false;

	public UleCheckBox(Context context) {
		super(context);
		initView(context);
	}

	public UleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UleCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Callers register here rather than with setOnClickListener, which would replace the toggling
	 * handler installed in initView.
	 */
	private onClickListener mClickListener;

	private void initView(Context context) {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = !state;
				setImage();
				if (mClickListener != null) {
					mClickListener.onClick(v);
				}
			}
		});

		// Shows the unchecked image at construction, since state starts false.
		setImage();
	}

	private void setImage() {
		if (state) {
			this.setImageResource(checkRes);
		} else {
			this.setImageResource(unCheckRes);
		}
	}

	public void setChecked(boolean b) {
		if (state != b) {
			state = b;
			setImage();
		}
	}
	
	public boolean getCheckedState(){
		return state;
	}
	
	public void setListener(onClickListener listener) {
		mClickListener = listener;
	}

	public interface onClickListener {
		void onClick(View v);
	}

}
