/*
 * Loads the preference screen and attaches click handlers for the account-manager and send-logs
 * entries.
 */
package com.galvolin.iphonelocator.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.galvolin.iphonelocator.R;

public class PreferencesFragment extends PreferenceFragment {
	/**
	 * Package-private so that AccountManagerClickListener can forward these flags.
	 */
	boolean premium;
	boolean geofenceEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		bindAccountManager();
		
		Preference button = findPreference("send_logs_button");
		button.setOnPreferenceClickListener(new SendLogsClickListener(this));
	}

	public void bindAccountManager() {
		// getArguments() must be non-null; a missing flag defaults to false.
		premium = getArguments().getBoolean("mIsPremium", false);
		geofenceEnabled = getArguments().getBoolean("isGeofenceEnabled", false);
		Preference accountManager = findPreference("account_manager_button");
		accountManager.setOnPreferenceClickListener(new AccountManagerClickListener(this));
	}
}
