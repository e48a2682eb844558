/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	/** The default pin in the given hue (0 to 360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		// Unchecked here; the real factory rejects hues outside [0, 360).
		return new BitmapDescriptor(0, hue);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}
}
