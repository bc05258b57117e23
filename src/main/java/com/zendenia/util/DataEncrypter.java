package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts stored passwords: AES-GCM under the class's own key, as Base64 text of
 * the random IV followed by the cipher text.
 */
public class DataEncrypter {

	private static final DataEncrypter INSTANCE = new DataEncrypter();
	private static final int IV_LENGTH = 12;

	private final SecretKeySpec key = new SecretKeySpec(new byte[] { 37, -91, 12, 88, -3, 104, 59, -47, 76, 21, -118, 9, 66, -29, 113, -70 }, "AES");

	public static DataEncrypter getInstance() {
		return INSTANCE;
	}

	public String encryptString(String plain) throws AgileException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new AgileException("Error encrypting string", e);
		}
	}

	public String decryptString(String encrypted) throws AgileException {
		try {
			byte[] data = Base64.getDecoder().decode(encrypted);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, data);
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AgileException("Error decrypting string", e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, iv, 0, IV_LENGTH));
		return cipher;
	}
}
