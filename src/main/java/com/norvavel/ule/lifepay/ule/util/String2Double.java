package com.norvavel.ule.lifepay.ule.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on amounts given as text. A text that is no number throws
 * NumberFormatException; null or empty counts as 0.
 */
public class String2Double {

	public static double sum(String a, String b) {
		return value(a).add(value(b)).doubleValue();
	}

	public static double sub(String a, String b) {
		return value(a).subtract(value(b)).doubleValue();
	}

	public static double mul(String a, String b) {
		return value(a).multiply(value(b)).doubleValue();
	}

	/** True when both amounts are the same number, "10" and "10.00" alike. */
	public static boolean compare(String a, String b) {
		return value(a).compareTo(value(b)) == 0;
	}

	private static BigDecimal value(String s) {
		return s == null || s.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}
}
