/*
 * Handles the send-logs dialog's negative button; it does nothing, and the platform dismisses the
 * dialog as it does for any dialog button.
 */
package com.galvolin.iphonelocator.fragments;

import android.content.DialogInterface;

class CancelLogsClickListener implements DialogInterface.OnClickListener {
	final SendLogsClickListener owner;

	CancelLogsClickListener(SendLogsClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		//Do nothing on cancel
	}
}
