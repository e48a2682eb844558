/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	int fillColor;
	int strokeColor = 0xFF000000;
	float strokeWidth = 10f;
	boolean visible = true;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	/** Sets the fill colour (ARGB). */
	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	/** Sets the stroke colour (ARGB). */
	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	/** Sets the stroke width. */
	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public CircleOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
