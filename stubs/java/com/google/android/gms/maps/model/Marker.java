/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final String id;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.options = options;
	}

	/** Removes the marker from the map. */
	public void a() {
		map.remove(this);
	}

	/** The marker's id, unique on its map. */
	public String b() {
		return id;
	}

	/** The position. */
	public LatLng c() {
		return options.position;
	}

	/** The title. */
	public String d() {
		return options.title;
	}

	/** The snippet. */
	public String e() {
		return options.snippet;
	}

	/** Shows the info window. */
	public void f() {
		infoWindowShown = true;
	}

	/** Sets the snippet. */
	public void a(String snippet) {
		options.snippet = snippet;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
