/*
 * Opens the account manager screen when its preference is clicked. The fragment's premium and
 * geofence flags go along as extras under the same keys that PreferencesFragment reads from its
 * arguments.
 */
package com.galvolin.iphonelocator.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.galvolin.iphonelocator.accountmanager.activity.AccountManagerActivity;

class AccountManagerClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesFragment owner;
	
	AccountManagerClickListener(PreferencesFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent myIntent = new Intent(owner.getActivity().getApplicationContext(), AccountManagerActivity.class);
        myIntent.putExtra("mIsPremium", owner.premium);
        myIntent.putExtra("isGeofenceEnabled", owner.geofenceEnabled);
	    owner.startActivity(myIntent);
		// Returning true marks the click as handled.
		return true;
	}
}
