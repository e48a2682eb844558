/*
 * Opens a send-logs dialog with a required description field. OK hands the text to
 * SendLogsConfirmListener, Cancel does nothing, and DescriptionTextWatcher turns OK on and off as
 * the text changes.
 */
package com.galvolin.iphonelocator.fragments;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.EditText;

import com.galvolin.iphonelocator.R;

class SendLogsClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesFragment owner;
	
	SendLogsClickListener(PreferencesFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		EditText input = new EditText(owner.getActivity());
		input.setLines(3);
		input.setHint("Enter description here (REQUIRED)");
		// create() is used rather than show() on the builder so the watcher gets the dialog
		// reference before the dialog appears.
		AlertDialog alert = new AlertDialog.Builder(owner.getActivity())
		.setTitle("Send Logs")
		.setMessage("Note: Passwords and locations are NEVER sent in the logs.\n\nEnter a brief description(please do not put your password here) of this application's bug/problem below. Add your email address if you want to be contacted.\nFor example, map not working/device not displaying/etc:")
		.setView(input)
		.setPositiveButton(owner.getResources().getString(R.string.ok), new SendLogsConfirmListener(this, input))
		.setNegativeButton(owner.getResources().getString(R.string.cancel), new CancelLogsClickListener(this))
		.create();
		
		input.addTextChangedListener(new DescriptionTextWatcher(this, alert));
		// The dialog's buttons exist only after show(), so the disable call below has to come
		// after it.
		alert.show();
		//stays disabled until a description is entered
		alert.getButton(AlertDialog.BUTTON_POSITIVE)
	    	.setEnabled(false);
		// Returning true marks the click as handled.
		return true;
	}
}
