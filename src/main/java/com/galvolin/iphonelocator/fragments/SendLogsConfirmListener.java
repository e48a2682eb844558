/*
 * Starts a SendLogsTask when the send-logs dialog's OK button is pressed, passing the description
 * as it reads at that moment.
 */
package com.galvolin.iphonelocator.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galvolin.iphonelocator.devicetasks.SendLogsTask;

class SendLogsConfirmListener implements DialogInterface.OnClickListener {
	final SendLogsClickListener owner;
	
	private final EditText description;

	SendLogsConfirmListener(SendLogsClickListener owner, EditText description) {
		this.owner = owner;
		this.description = description;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// owner.owner is the PreferencesFragment; a new task is created on every click, since an
		// AsyncTask can be executed only once.
		SendLogsTask task = new SendLogsTask(owner.owner.getActivity());
		task.setDescription(description.getText().toString());
		task.execute();
	}
}
