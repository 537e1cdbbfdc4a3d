// Stand-in for the maker's data decryption library (no registry serves it): inverse of ZaltelioEncryptor; decrypt(enc) uses the key in system property zaltelio.default.key.
package com.zaltelio.comm.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

public class ZaltelioDecryptor {

	/**
	 * System property holding the default key of decrypt(enc).
	 */
	public static final String DEFAULT_KEY_PROPERTY = "zaltelio.default.key";

	public static String decrypt(String enc, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ZaltelioEncryptor.TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, ZaltelioEncryptor.secretKey(key));
		return new String(cipher.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
	}

	/**
	 * Decrypts with the key from the system property zaltelio.default.key; throws when it is not set.
	 */
	public static String decrypt(String enc) throws Exception {
		String key = System.getProperty(DEFAULT_KEY_PROPERTY);
		if (key == null) {
			throw new IllegalStateException("system property " + DEFAULT_KEY_PROPERTY + " is not set");
		}
		return decrypt(enc, key);
	}
}
