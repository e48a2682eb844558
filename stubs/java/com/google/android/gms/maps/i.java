/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/** Supplies the views of a marker's info window. */
public interface i {
	/** The whole window, or null for the default frame. */
	View b(Marker marker);

	/** The window's contents. */
	View a(Marker marker);
}
