/*
 * A dialog button listener whose click does nothing; the AlertDialog button closes the dialog by
 * itself.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
