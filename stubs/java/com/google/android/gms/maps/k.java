/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Map long click. */
public interface k {
	void b(LatLng point);
}
