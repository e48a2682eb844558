/*
 * Handles the positive button of the exit dialog: it deletes stored data only if the box is
 * ticked, then unregisters the alarm receiver and finishes the activity.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.widget.CheckBox;

class DeleteDataConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final CheckBox checkBox;

    DeleteDataConfirmListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Finish activity even if user has not checked anything
        if (checkBox.isChecked()) {
            activity.deleteData(null);
        }
        // The receiver must still be registered here, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(activity.alarmReceiver);
        activity.finish();
    }
}
