package com.sysavio.watchpoint.pmm.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short texts (the stored licence-token usage) with AES-GCM. The result is
 * Base64 of a random 12-byte IV followed by the cipher text and tag, so a changed value fails to
 * decrypt.
 * <p>
 * The key is not part of the code: it is read from the system property
 * {@value #KEY_PROPERTY} (or the environment variable {@value #KEY_ENV}) as Base64 of 16, 24 or
 * 32 bytes. Without a key nothing can be encrypted or decrypted, so the usage check fails.
 */
public final class AESEncrytionDecrytionUtil {

	public static final String KEY_PROPERTY = "cms.usage.encryption.key";

	public static final String KEY_ENV = "CMS_USAGE_ENCRYPTION_KEY";

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	private AESEncrytionDecrytionUtil() {
	}

	public static String encrypt(String plainText) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt the value", e);
		}
	}

	public static String decrypt(String encryptedText) {
		try {
			byte[] data = Base64.getDecoder().decode(encryptedText);
			if (data.length <= IV_LENGTH) {
				throw new IllegalStateException("The encrypted value is too short");
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Unable to decrypt the value", e);
		}
	}

	private static SecretKeySpec getKey() {
		String encodedKey = System.getProperty(KEY_PROPERTY);
		if (encodedKey == null || encodedKey.trim().isEmpty()) {
			encodedKey = System.getenv(KEY_ENV);
		}
		if (encodedKey == null || encodedKey.trim().isEmpty()) {
			throw new IllegalStateException("No encryption key is configured (" + KEY_PROPERTY + ")");
		}
		byte[] key = Base64.getDecoder().decode(encodedKey.trim());
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			throw new IllegalStateException("The encryption key must be 16, 24 or 32 bytes");
		}
		return new SecretKeySpec(key, "AES");
	}
}
