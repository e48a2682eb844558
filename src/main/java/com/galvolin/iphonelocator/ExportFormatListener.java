/*
 * Passes the choice from the export dialog to MainActivity.exportToFile as one boolean: true for
 * CSV, and false for any other index.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;

/**
 * Exports in the format picked in the dialog.
 */
class ExportFormatListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExportFormatListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is CSV and index 1 is KML, as in exportFormatOptions.
        activity.exportToFile(which == 0);
    }
}
