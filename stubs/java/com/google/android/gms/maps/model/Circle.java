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

	public void remove() {
		map.remove(this);
	}

	public void setVisible(boolean visible) {
		// Writes into the CircleOptions passed to addCircle; the real Circle leaves those
		// untouched.
		options.visible = visible;
	}

	/** Sets the fill colour (ARGB). */
	public void setFillColor(int fillColor) {
		options.fillColor = fillColor;
	}

	public LatLng getCenter() {
		return options.center;
	}

	/** The radius in meters. */
	public double getRadius() {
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
