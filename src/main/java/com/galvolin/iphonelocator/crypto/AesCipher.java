package com.galvolin.iphonelocator.crypto;

/** Encrypts the stored passwords. (Skeleton: written in full by its issue.) */
public class AesCipher {
	public static String encryptString(String text) {
		return text;
	}

	public static String decryptString2(String text) {
		return text;
	}
}
