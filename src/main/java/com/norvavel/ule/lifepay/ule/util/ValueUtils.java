package com.norvavel.ule.lifepay.ule.util;

public class ValueUtils {

	/** False for null, empty or blank text. */
	public static boolean isStrNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}
}
