/*
 * Applies the Yes choice of the device toggle dialog: it flips the device's stored enabled state
 * and changes its icon to match.
 */
package com.galvolin.iphonelocator.accountmanager.adapter;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ImageView;

import com.galvolin.iphonelocator.R;

class ToggleConfirmListener implements DialogInterface.OnClickListener {
	final DeviceClickListener owner;
    private final String deviceName;
    private final ImageView icon;

	ToggleConfirmListener(DeviceClickListener owner, final String deviceName,
			final ImageView icon) {
		this.owner = owner;
        this.deviceName = deviceName;
        this.icon = icon;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
		owner.adapter.notifyDataSetChanged();
		// Save preferences
		if (owner.adapter.prefs.getBoolean(deviceName, true)) {
			// An absent or true value means enabled, so this branch disables the device by storing
			// false.
			if (!owner.adapter.prefs.edit().putBoolean(deviceName, false)
					.commit()) {
				// A failed commit is only logged, and the icon changes anyway.
				Log.w(DeviceListAdapter.class.getName(),
						"Error saving preference: Remove!");
			}
			icon.setImageResource(R.drawable.ic_action_remove);
                    Log.i(DeviceListAdapter.class.getName(), "setting image to remove it doesnt exist or is true");
                } else {
			// Enabling removes the key instead of storing true, so an absent key is the enabled
			// state: a stored false becomes absent and then reads as true.
			if (!owner.adapter.prefs.edit().remove(deviceName).commit()) {
				Log.w(DeviceListAdapter.class.getName(),
						"Error saving preference: Accept!");
			}
                    Log.i(DeviceListAdapter.class.getName(), "Changing image to accept: "
                    		+ deviceName);
                    icon.setImageResource(R.drawable.ic_action_accept);
                }
            }
}
