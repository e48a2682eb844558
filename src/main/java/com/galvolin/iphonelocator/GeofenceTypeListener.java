/*
 * The first step of adding a fence. The picked list index becomes the inclusion flag, and together
 * with the map point stored at construction it opens the name dialog through
 * MainActivity.showGeofenceNameDialog.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Asks for the name of a geofence of the picked type.
 */
class GeofenceTypeListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final LatLng point;

    GeofenceTypeListener(MainActivity activity, LatLng point) {
        this.activity = activity;
        this.point = point;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is inclusion and index 1 is exclusion, as in geofenceTypeOptions.
        activity.showGeofenceNameDialog(point, which == 0);
    }
}
