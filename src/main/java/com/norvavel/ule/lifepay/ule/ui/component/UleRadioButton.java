/*
 * A radio-style option widget made of an inflated layout with a title and an icon. Clicks on the
 * widget call toggle, which can only move it to checked. setChecked swaps the icon drawable and
 * notifies the single registered listener, but only when the state actually changes.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

public class UleRadioButton extends LinearLayout implements Checkable,
		View.OnClickListener {
	private boolean mChecked;
	private OnCheckedChangeListener mListener;
	private TextView mTitle;
	public ImageView mIcon;

	public UleRadioButton(Context context) {
		super(context);
		// With this as the root, inflate attaches the layout and returns this widget, so the
		// lookups and click listener below apply to the widget itself.
		View v = inflate(getContext(), R.layout.radiobutton_item, this);
		mTitle = (TextView) v.findViewById(R.id.title);
		mIcon = (ImageView) v.findViewById(R.id.icon);
		v.setOnClickListener(this);

	}

	public void setText(String text) {
		mTitle.setText(text);
	}

	public TextView getTextView(){
		return mTitle;
	}
	
	@Override
	public void setChecked(boolean checked) {
		// This guard means a repeated call with the same value neither redraws the icon nor
		// notifies the listener.
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				mIcon.setImageResource(R.drawable.checkbox_checked);
			} else {
				mIcon.setImageResource(R.drawable.checkbox_unchecked);
			}
			if (mListener != null) {
				mListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	// Radio behaviour: a click only checks, it never unchecks.
	@Override
	public void toggle() {
		if (!isChecked()) {
			// mChecked is false here, so this always passes true.
			setChecked(!mChecked);
		}
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	/**
	 * Only one listener is held: a later call replaces it, and passing null stops notifications.
	 */
	public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener l) {
		mListener = l;
	}

	public interface OnCheckedChangeListener {
		public abstract void onCheckedChanged(View buttonView, boolean isChecked);
	}
}
