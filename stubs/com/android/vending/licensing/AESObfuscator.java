// Stand-in for the licence library's AESObfuscator: AES with a key derived from the salt, the
// package name and the device id, so stored values are bound to this app on this device.
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {

	private static final byte[] IV = new byte[16];
	private final SecretKeySpec key;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** The key is sealed in with the value, so a value moved to another key does not read back. */
	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] plain = (key + "|" + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** Returns null when the text was not obfuscated here under this key. */
	public String unobfuscate(String obfuscated, String key) {
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP));
			String text = new String(plain, StandardCharsets.UTF_8);
			return text.startsWith(key + "|") ? text.substring(key.length() + 1) : null;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(IV));
		return cipher;
	}
}
