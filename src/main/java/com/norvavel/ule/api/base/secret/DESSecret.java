package com.norvavel.ule.api.base.secret;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) of request parameters, Base64 text. The key is the first eight bytes
 * of the key string.
 */
public class DESSecret {

	public static String encryptDES(String text, String key, byte[] iv) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** Reverses encryptDES; a '+' that a form decoder turned into a space is put back. */
	public static String decryptDES(String text, String key, byte[] iv) throws Exception {
		byte[] in = Base64.getDecoder().decode(text.replace(' ', '+').trim());
		return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec), new IvParameterSpec(iv));
		return c;
	}
}
