/*
 * Sets MainActivity.isWarningAccepted and does nothing else. Nothing here resets the flag, so once
 * accepted it stays accepted on that activity.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;

/**
 * Ok on the warning before a message or sound: the user has read it, so the next press goes on.
 */
class WarningOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    WarningOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.isWarningAccepted = true;
    }
}
