package com.galvolin.iphonelocator.accountmanager.activity;

/**
 * Stored account record. The add dialog fills password with the output of AesCipher.encryptString,
 * never the typed text.
 */
public class AccountEntry {
	public String username;
	public String password;
	public String extra;
	/** The encrypted host of the account's later requests, once it is known. */
	public String partition;
	public String id;
}
