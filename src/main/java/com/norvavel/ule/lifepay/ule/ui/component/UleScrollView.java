package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of the product detail page.
 */
public class UleScrollView extends ScrollView {

	public UleScrollView(Context context) {
		super(context);
	}

	public UleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
