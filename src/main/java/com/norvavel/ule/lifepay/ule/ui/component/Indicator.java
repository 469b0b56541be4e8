/*
 * Draws total dots in one row centred across the view, painting the dot at current in the
 * highlight colour. reSet and go2 only store values and ask for a redraw.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器，居中排列 total 个点，current 点高亮。style 1：灰/白，style 2：灰/红。
 */
public class Indicator extends View {
	private int total = 0;
	private int current = 0;
	private int normalColor = 0xFFCCCCCC;
	private int currentColor = 0xFFFFFFFF;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Indicator(Context context) {
		super(context);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyle(int style) {
		// Style 2 gives a red highlight and any other value gives white; the normal colour never
		// changes.
		currentColor = style == 2 ? 0xFFE60012 : 0xFFFFFFFF;
		invalidate();
	}

	public void reSet(int total, int current) {
		this.total = total;
		go2(current);
	}

	public void go2(int position) {
		// There is no range check; a position outside 0 to total-1 highlights no dot.
		current = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Worked example: height 20 gives r 5 and step 20. With width 100 and total 3, x = (100 -
		// 40) / 2 = 30, so the centres fall at 30, 50 and 70.
		float r = getHeight() / 4f;
		float step = r * 4;
		float x = (getWidth() - step * (total - 1)) / 2f;
		for (int i = 0; i < total; i++) {
			paint.setColor(i == current ? currentColor : normalColor);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
		}
	}
}
