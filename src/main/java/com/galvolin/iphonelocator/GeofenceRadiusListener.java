/*
 * Passes the text from the radius dialog to MainActivity.updateGeofenceRadius without parsing it,
 * so any checking of the number happens there.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Applies the typed radius to the shown geofence.
 */
class GeofenceRadiusListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * It is read only when OK is pressed, so it holds the last thing the user typed.
     */
    private final EditText radiusText;

    GeofenceRadiusListener(MainActivity activity, EditText radiusText) {
        this.activity = activity;
        this.radiusText = radiusText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateGeofenceRadius(radiusText.getText().toString());
    }
}
