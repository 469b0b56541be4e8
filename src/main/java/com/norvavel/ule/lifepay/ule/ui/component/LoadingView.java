/*
 * Shows a centered, horizontal loading indicator on a white background: a frame-animated image
 * followed by a short grey caption. Both constructors build the same two children through iniView.
 * The window attach and detach callbacks start and stop the frame animation that the image holds
 * as its background.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

public class LoadingView extends LinearLayout {
	private ImageView _loading;
	private TextView _loadingText;

	public LoadingView(Context context) {
		super(context);
		iniView(context);
	}

	// 重载构造函数
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	private void iniView(Context context) {
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams imgParam;
		this.setOrientation(LinearLayout.HORIZONTAL);
		_loading = new ImageView(context);
		// The background has to be an AnimationDrawable, because the attach and detach callbacks
		// cast it to that type before starting or stopping it.
		_loading.setBackgroundResource(R.anim.loadinganim_60_60s);
		imgParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(_loading, imgParam);

		_loadingText = new TextView(context);
		_loadingText.setTextColor(context.getResources().getColor(
				R.color.darkGrey));
		_loadingText.setTextSize(13F);
		_loadingText.setText(R.string.loading_text);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sets the gap between the icon and the caption, passing 5F to UtilTools.dip2Px.
		textParam.leftMargin = UtilTools.dip2Px(context, 5F);
		this.addView(_loadingText, textParam);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 启动界面转动动画
		post(new Runnable() {
			@Override
			public void run() {
				// This code runs inside a posted Runnable rather than inline, so the animation
				// starts on a later pass of the view's message queue, after the attach callback
				// has returned.
				AnimationDrawable ann = (AnimationDrawable) _loading
						.getBackground();
				ann.start();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping is also queued through post, which mirrors how the start is queued in
		// onAttachedToWindow.
		post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable ann = (AnimationDrawable) _loading
						.getBackground();
				ann.stop();
			}
		});
	}
}
