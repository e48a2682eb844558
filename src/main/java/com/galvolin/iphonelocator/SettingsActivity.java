/*
 * Shows PreferencesFragment as the whole content of the screen, with no layout file.
 */
package com.galvolin.iphonelocator;

import android.app.Activity;
import android.os.Bundle;

import com.galvolin.iphonelocator.fragments.PreferencesFragment;

/**
 * Hosts the settings. The two purchase flags of the intent become the fragment's arguments.
 */
public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = new Bundle();
		// Each flag is copied under the same key; a missing extra counts as not bought.
		arguments.putBoolean("mIsPremium", getIntent().getBooleanExtra("mIsPremium", false));
		arguments.putBoolean("isGeofenceEnabled",
				getIntent().getBooleanExtra("isGeofenceEnabled", false));
		final PreferencesFragment fragment = new PreferencesFragment();
		fragment.setArguments(arguments);
		// Replacing the fragment in android.R.id.content makes it fill the activity's content
		// area.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
