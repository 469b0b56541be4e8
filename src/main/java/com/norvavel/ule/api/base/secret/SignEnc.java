/*
 * Computes an HMAC-SHA1 over the UTF-8 bytes of the parameter string, keyed by the UTF-8 bytes of
 * the secret. Any failure, including a null argument, is rethrown as a SignEncException.
 */
package com.norvavel.ule.api.base.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a parameter string with the app secret: HMAC-SHA1, lower-case hex.
 */
public class SignEnc {

	public static String sign(String param, String secret) throws SignEncException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(param.getBytes(StandardCharsets.UTF_8))) {
				// Masking with 0xff keeps -1 as 255, which prints as "ff", and %02x pads 10 to
				// "0a", so each of the 20 bytes gives two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new SignEncException(e);
		}
	}
}
