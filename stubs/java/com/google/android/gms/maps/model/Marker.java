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

	public void remove() {
		map.remove(this);
	}

	/** The marker's id, unique on its map. */
	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void setSnippet(String snippet) {
		// Writes into the MarkerOptions passed to addMarker; the real Marker leaves those
		// untouched.
		options.snippet = snippet;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
