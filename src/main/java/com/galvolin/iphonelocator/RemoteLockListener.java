/*
 * Passes the PIN field's text, read when OK is pressed, to MainActivity.lockDevice unchanged; an
 * empty field arrives as an empty string.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Locks the device with the typed PIN.
 */
class RemoteLockListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText input;

    RemoteLockListener(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.lockDevice(input.getText().toString());
    }
}
