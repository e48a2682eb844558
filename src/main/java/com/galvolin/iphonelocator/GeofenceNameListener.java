/*
 * Keeps the tapped map point, the offered number and the fence type from the earlier dialog until
 * OK is pressed in the name dialog. It then passes them, with the typed name, to
 * MainActivity.addGeofence.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

/**
 * Adds the geofence under the typed name.
 */
class GeofenceNameListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText nameTextEdit;
    /**
     * This is the number shown as the hint, and it goes to addGeofence as the fence's index
     * whatever name is typed.
     */
    private final int nameNumber;
    private final LatLng point;
    private final boolean isInclusion;

    GeofenceNameListener(MainActivity activity, EditText nameTextEdit, int nameNumber, LatLng point,
            boolean isInclusion) {
        this.activity = activity;
        this.nameTextEdit = nameTextEdit;
        this.nameNumber = nameNumber;
        this.point = point;
        this.isInclusion = isInclusion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameTextEdit.getText().toString();
        // An empty name takes the number offered as the hint.
        if (name.isEmpty()) {
            name = Integer.toString(nameNumber);
        }
        activity.addGeofence(point, name, nameNumber, isInclusion);
    }
}
