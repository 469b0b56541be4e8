/*
 * Holds one inner drawable at a time inside the fixed square set by the constructor. setDrawable
 * resizes each new drawable to that square and asks the host view to redraw, and draw hands
 * painting to whichever drawable is current.
 */
package com.norvavel.ule.lifepay.ule.xmpp.parse;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A size x size square that draws a placeholder until setDrawable hands it the loaded image.
 */
public class URLDrawable extends Drawable {
	private Drawable drawable;
	private final int size;

	public URLDrawable(Drawable placeholder, int size) {
		this.size = size;
		setBounds(0, 0, size, size);
		setDrawable(placeholder);
	}

	public void setDrawable(Drawable d) {
		drawable = d;
		if (d != null) {
			// Bounds are forced here so an image of any native size fills the same square as the
			// placeholder did.
			d.setBounds(0, 0, size, size);
		}
		// Makes the view hosting this drawable redraw so the swap shows; after a null drawable,
		// draw paints nothing.
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	/**
	 * Alpha and colour filter are ignored, so the inner drawable keeps its own.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
