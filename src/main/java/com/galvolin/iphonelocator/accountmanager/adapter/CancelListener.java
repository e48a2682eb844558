/*
 * Negative button of the device toggle dialog; it cancels the dialog and leaves the stored device
 * state unchanged.
 */
package com.galvolin.iphonelocator.accountmanager.adapter;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final DeviceClickListener owner;

	CancelListener(DeviceClickListener owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
