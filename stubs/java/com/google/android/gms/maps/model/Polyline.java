/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** A polyline drawn on the map. */
public final class Polyline {
	private final GoogleMap map;
	private final List<LatLng> points;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		// Copies only the points; Play services also keeps color and width.
		this.points = new ArrayList<LatLng>(options.points);
	}

	public void remove() {
		map.remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
