package com.galvolin.iphonelocator.accountmanager.activity;

public class AccountEntry {
	public String username;
	public String password;
	public String extra;
}
