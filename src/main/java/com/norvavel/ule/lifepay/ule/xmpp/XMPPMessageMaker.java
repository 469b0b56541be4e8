package com.norvavel.ule.lifepay.ule.xmpp;

import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Turns the chat input into the text that is sent: each expression image is replaced by its code
 * (the span's source), e.g. "好[微笑]" for "好" followed by the smile image.
 */
public class XMPPMessageMaker {

	public static String make(Spanned text) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < text.length()) {
			int next = text.nextSpanTransition(pos, text.length(), ImageSpan.class);
			ImageSpan[] spans = text.getSpans(pos, next, ImageSpan.class);
			if (spans.length > 0 && text.getSpanStart(spans[0]) == pos) {
				sb.append(spans[0].getSource());
				pos = Math.max(text.getSpanEnd(spans[0]), pos + 1);
			} else {
				sb.append(text, pos, next);
				pos = next;
			}
		}
		return sb.toString();
	}
}
