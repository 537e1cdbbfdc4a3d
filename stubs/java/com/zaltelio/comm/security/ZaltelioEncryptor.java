// Stand-in for the maker's data encryption library (no registry serves it): deterministic AES of stored values, Base64 text.
package com.zaltelio.comm.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the SHA-256 of the key string as the AES key, so the same value and key always give
 * the same text (encrypted ids stay comparable). ZaltelioDecryptor.decrypt(enc, key) is its inverse.
 */
public class ZaltelioEncryptor {

	static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public ZaltelioEncryptor() {
	}

	/**
	 * flag is taken for the callers' signature; this stand-in has a single mode.
	 */
	public static String encrypt(String plain, String key, boolean flag) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
