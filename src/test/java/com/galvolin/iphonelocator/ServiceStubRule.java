/*
 * A JUnit rule that gives each test a running DeviceServiceStub loaded with its data and wires the
 * app to it through the service_host preference. Tests reach the running stub through stub(), and
 * they seed the app's stored accounts through addAccount before they start an activity.
 */
package com.galvolin.iphonelocator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.util.Utils;

import deviceservice.DeviceServiceStub;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the device-service stand-in with the given data (JSON text or a file path), points the
 * app's service_host preference at it, and stops it after the test.
 */
public class ServiceStubRule extends ExternalResource {
	private final String data;
	private DeviceServiceStub stub;

	public ServiceStubRule(String data) {
		this.data = data;
	}

	@Override
	protected void before() throws Exception {
		// Port 0 is passed straight to start; the host written next comes from the running stub,
		// so it can only be read once start has returned.
		stub = DeviceServiceStub.start(0, data);
		prefs().edit().putString("service_host", stub.getHost()).commit();
	}

	@Override
	protected void after() {
		stub.stop();
	}

	public DeviceServiceStub stub() {
		return stub;
	}

	public SharedPreferences prefs() {
		// The Robolectric application's default preferences, the same store the app reads
		// service_host and its saved accounts from.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores the account as the add dialog does, the password encrypted. */
	public void addAccount(String username, String password) {
		AccountEntry entry = new AccountEntry();
		entry.username = username;
		// Encrypted with AesCipher before it is stored, so code that decrypts stored passwords
		// gets back the plain value the stub's account expects.
		entry.password = AesCipher.encryptString(password);
		Utils.addAccount(prefs(), entry);
	}
}
