/*
 * Shows one quick-bar button as an image loaded from an address, over a background that takes the
 * pressed colour while touched. When a pressed image address exists, the image also swaps on
 * press. setData must come first, because setPressed ignores presses until data is set.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.lifepay.PostLifeApplication;

/**
 * 快捷按钮条上的一个按钮：普通/按下两套图片与底色。
 */
public class FastBarItem extends ImageView {
	private FastBar.ButtonData data;

	public FastBarItem(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setData(FastBar.ButtonData data) {
		this.data = data;
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, and the empty set matches every
		// state, so the pressed entry must come before it.
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(data.color_press));
		bg.addState(new int[0], new ColorDrawable(data.color_normal));
		setBackgroundDrawable(bg);
		setContentDescription(data.text);
		showImage(data.normal_url);
	}

	public FastBar.ButtonData getData() {
		return data;
	}

	@Override
	public void setPressed(boolean pressed) {
		// The image reloads only on a real change of pressed state and only when a pressed image
		// exists; otherwise the normal image stays.
		if (data != null && pressed != isPressed() && data.press_url != null) {
			showImage(pressed ? data.press_url : data.normal_url);
		}
		// The check above reads isPressed before super updates it, so this call has to stay last.
		super.setPressed(pressed);
	}

	private void showImage(String url) {
		// A null or empty address leaves whatever image is already shown.
		if (url != null && url.length() > 0) {
			ImageLoader.getInstance().displayImage(url, this,
					((PostLifeApplication) getContext().getApplicationContext()).option);
		}
	}
}
