/*
 * Turns short strings into Base64 text for storage and back again. encryptString puts a fresh
 * random IV in front of each cipher text, and decryptString splits it off again and returns null
 * instead of throwing on bad input. Both methods derive the same key through key() on every call.
 */
package com.galvolin.iphonelocator.crypto;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored passwords (and partitions) with AES/CBC. The app has no key store, so the key
 * is fixed in the app: the first 16 bytes of the SHA-256 of KEY_SEED. This keeps the passwords out
 * of the preferences as plain text; it does not hide them from someone who has the app. The text
 * form is Base64 of a random 16-byte IV followed by the cipher text, so one password gives a
 * different text each time.
 */
public class AesCipher {
	private static final String TAG = "AesCipher";
	private static final String KEY_SEED = "com.galvolin.iphonelocator.accounts";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/** Returns null for null. */
	public static String encryptString(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The IV does not need to be secret, only new and unpredictable for each message, so
			// 16 random bytes from SecureRandom are enough.
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// copyOf makes the array its full length, so the IV sits in bytes 0 to 15 and the
			// cipher text is copied in after it. For example, a 5-byte password pads to 16 bytes
			// of cipher text, making 32 bytes in all, which Base64 turns into 44 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// AES/CBC/PKCS5Padding is present on every platform the app runs on.
			throw new IllegalStateException("AES is not available", e);
		}
	}

	/**
	 * Returns null for null (e.g. an account whose partition is not stored yet) and for a text that
	 * does not decrypt, which is logged.
	 */
	public static String decryptString(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, and the catch
			// below turns that into null.
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			// A text of 16 bytes or fewer cannot hold both an IV and a block of cipher text.
			if (in.length <= IV_LENGTH) {
				throw new IllegalArgumentException("too short for IV and cipher text");
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
			// A wrong key or a damaged text usually fails the padding check, and that failure is a
			// GeneralSecurityException.
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "decryptString(): cannot decrypt", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "decryptString(): not an encrypted text", e);
		}
		return null;
	}

	/**
	 * SHA-256 gives 32 bytes and only the first 16 are kept, so the key is AES-128.
	 */
	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
