/*
 * Opens a confirmation dialog when a device's enable icon is tapped and asks whether to disable or
 * enable that device, depending on its stored state.
 */
package com.galvolin.iphonelocator.accountmanager.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

class DeviceClickListener implements View.OnClickListener {
	final DeviceListAdapter adapter;
    private final String deviceName;
    private final ImageView icon;

	DeviceClickListener(DeviceListAdapter adapter, final String deviceName,
			final ImageView icon) {
		this.adapter = adapter;
        this.deviceName = deviceName;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        // A missing key counts as enabled, the same default the adapter and ToggleConfirmListener
        // use.
        if(adapter.prefs.getBoolean(deviceName, true)) {
            builder.setMessage("Do you want to disable locating this device?");
        } else {
            builder.setMessage("Do you want to enable locating this device?");
        }
        // The dialog is not cancelable, so back presses and outside taps do not close it. Yes
        // toggles the device and No leaves it as it is.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new ToggleConfirmListener(this,
                deviceName, icon));
        builder.setNegativeButton("No", new CancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
