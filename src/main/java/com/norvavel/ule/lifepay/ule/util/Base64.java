package com.norvavel.ule.lifepay.ule.util;

/**
 * Base64 of bytes; flags as android.util.Base64 takes them (8: the URL-safe alphabet).
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
