package com.norvavel.ule.stubserver;

import com.norvavel.ule.api.base.secret.DESSecret;

/**
 * Decrypts parameters that the app sends DES-encrypted, with the key and iv that
 * PostLifeApplication gives (password, iv).
 */
public class Secret {

	public static final String DES_KEY = "PASSWORD_PLACEHOLDER";
	public static final byte[] DES_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/** The plain text, or null when the value isn't DES text under the app's key. */
	public static String desDecrypt(String text) {
		try {
			return DESSecret.decryptDES(text, DES_KEY, DES_IV);
		} catch (Exception e) {
			return null;
		}
	}
}
