package com.norvavel.ule.lifepay.ule.util;

import java.util.regex.Pattern;

public class StringTools {

	/**
	 * Re-reads text from its bytes in one charset as text in another, "8859_1" to "GBK" for a GBK
	 * text that arrived as ISO-8859-1. Null stays null; an unknown charset leaves the text as it is.
	 */
	public static String X2X(String str, String from, String to) {
		if (str == null)
			return null;
		try {
			return new String(str.getBytes(from), to);
		} catch (Exception e) {
			return str;
		}
	}

	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkTelephoneNum(String num) {
		return num != null && Pattern.matches("^1\\d{10}$", num.trim());
	}
}
