/*
 * Keeps the send-logs dialog's OK button enabled only while the description field is non-empty.
 */
package com.galvolin.iphonelocator.fragments;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

class DescriptionTextWatcher implements TextWatcher {
	final SendLogsClickListener owner;
	
	private final AlertDialog dialog;

	DescriptionTextWatcher(SendLogsClickListener owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the length is checked, so a description of just spaces enables the button; the
		// dialog must already be shown, because getButton returns null before that.
		if (s.toString().length() == 0) {
		    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
		    	.setEnabled(false);
		} else {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
		    	.setEnabled(true);
	    }
	}
}
