/*
 * Both public methods build a new Cipher through cipher on each call, so the one shared instance
 * keeps no per-call state; every crypto or Base64 failure surfaces as AgileException.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored passwords with AES-GCM under the class's own key, as Base64 text of a random
 * 12-byte IV and the cipher text.
 */
public class DataEncrypter {

	private static final DataEncrypter INSTANCE = new DataEncrypter();

	private final SecretKeySpec key = new SecretKeySpec(new byte[] { 30, -65, 10, 30, -43, 107, 25, -73, 101, 112, -93, 117, 106, -55, 15, -33 }, "AES");

	public static DataEncrypter getInstance() {
		return INSTANCE;
	}

	public String encryptString(String plain) throws AgileException {
		try {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// The IV goes first; example: a 5-byte password gives 21 cipher bytes (5 plus the
			// 16-byte tag), 33 bytes in all, or 44 Base64 characters.
			byte[] data = Arrays.copyOf(iv, 12 + encrypted.length);
			System.arraycopy(encrypted, 0, data, 12, encrypted.length);
			return Base64.getEncoder().encodeToString(data);
		} catch (GeneralSecurityException e) {
			throw new AgileException("Error encrypting string", e);
		}
	}

	public String decryptString(String encrypted) throws AgileException {
		try {
			byte[] data = Base64.getDecoder().decode(encrypted);
			// cipher takes the IV from data's first 12 bytes; altered text or input under 12 bytes
			// fails and is rethrown as AgileException.
			return new String(cipher(Cipher.DECRYPT_MODE, data).doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AgileException("Error decrypting string", e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Tag length is 128 bits; only the first 12 bytes of iv are read.
		cipher.init(mode, key, new GCMParameterSpec(128, iv, 0, 12));
		return cipher;
	}
}
