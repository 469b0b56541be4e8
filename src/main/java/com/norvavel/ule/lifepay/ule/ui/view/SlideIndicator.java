/*
 * Draws a dim bar across the whole view and, over it, the segment of the current page. Each change
 * to total or current redraws it.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑块式页码指示器：整条宽度按页数等分，当前页的一段高亮。
 */
public class SlideIndicator extends View {
	private int total = 0;
	private int current = 0;
	private final Paint paint = new Paint();

	public SlideIndicator(Context context) {
		super(context);
	}

	public SlideIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalCount(int total) {
		setTotalCount(total, 0);
	}

	public void setTotalCount(int total, int current) {
		this.total = total;
		setCurrent(current);
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no pages nothing is drawn, and this also keeps the width division below from
		// dividing by zero.
		if (total <= 0) {
			return;
		}
		// Segment width: for a width of 300 and a total of 3 it is 100, so current 1 fills from
		// 100 to 200.
		float w = getWidth() / (float) total;
		paint.setColor(0x66000000);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(0xFFE60012);
		canvas.drawRect(current * w, 0, (current + 1) * w, getHeight(), paint);
	}
}
