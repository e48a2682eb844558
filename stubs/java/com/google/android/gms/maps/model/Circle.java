/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
	private final GoogleMap map;
	private final CircleOptions options;

	public Circle(GoogleMap map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	/** Removes the circle from the map. */
	public void a() {
		map.remove(this);
	}

	/** Shows or hides the circle. */
	public void a(boolean visible) {
		options.visible = visible;
	}

	/** Sets the fill colour (ARGB). */
	public void a(int fillColor) {
		options.fillColor = fillColor;
	}

	/** The centre. */
	public LatLng b() {
		return options.center;
	}

	/** The radius in meters. */
	public double c() {
		return options.radius;
	}

	public void setRadius(double radius) {
		options.radius = radius;
	}

	public boolean isVisible() {
		return options.visible;
	}

	public int getFillColor() {
		return options.fillColor;
	}
}
