/*
 * A value object whose equals and hashCode cover all three fields, so it can serve as a map key or
 * set element.
 */
package com.norvavel.ule.lifepay.ule.ui.obj;

/**
 * 秒杀列表的一页：场次开始时间（timeTag）下的一个活动标签（goodTag），priority 小的排在前面。
 */
public class SecKillGoodTag {
	public String goodTag;
	public int priority;
	public long timeTag;

	public SecKillGoodTag(String goodTag, int priority, long timeTag) {
		this.goodTag = goodTag;
		this.priority = priority;
		this.timeTag = timeTag;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SecKillGoodTag)) {
			return false;
		}
		SecKillGoodTag t = (SecKillGoodTag) o;
		// String.valueOf turns a null tag into "null", so two null tags compare equal without a
		// NullPointerException.
		return timeTag == t.timeTag && priority == t.priority && String.valueOf(goodTag).equals(String.valueOf(t.goodTag));
	}

	@Override
	public int hashCode() {
		// The long is folded into an int by XOR of its halves, so equal objects always produce
		// equal hashes.
		return String.valueOf(goodTag).hashCode() * 31 + (int) (timeTag ^ (timeTag >>> 32)) + priority;
	}
}
