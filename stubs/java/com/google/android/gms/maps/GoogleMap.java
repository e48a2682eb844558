/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: keeps its markers, circles and polylines, camera target, type, padding and listeners.
 * Its lists are shared with the background tasks, so they are synchronized.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<com.google.android.gms.maps.model.m> polylines = new ArrayList<com.google.android.gms.maps.model.m>();
	private int nextId;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private LatLng cameraTarget;
	private final int[] padding = new int[4];
	private i infoWindowAdapter;
	private j mapClickListener;
	private k mapLongClickListener;
	private l markerClickListener;
	private m infoWindowClickListener;

	public synchronized Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, "m" + nextId++, options);
		markers.add(marker);
		return marker;
	}

	public synchronized Circle addCircle(CircleOptions options) {
		final Circle circle = new Circle(this, options);
		circles.add(circle);
		return circle;
	}

	public synchronized com.google.android.gms.maps.model.m addPolyline(PolylineOptions options) {
		final com.google.android.gms.maps.model.m polyline = new com.google.android.gms.maps.model.m(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public synchronized void remove(Object shape) {
		markers.remove(shape);
		circles.remove(shape);
		polylines.remove(shape);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/** Shows or hides the phone's own location. */
	public void b(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Shows or hides traffic. */
	public void a(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/** Moves the camera. */
	public void a(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public int[] getPadding() {
		return padding.clone();
	}

	public void a(i adapter) {
		infoWindowAdapter = adapter;
	}

	public void a(j listener) {
		mapClickListener = listener;
	}

	public void a(k listener) {
		mapLongClickListener = listener;
	}

	public void a(l listener) {
		markerClickListener = listener;
	}

	public void a(m listener) {
		infoWindowClickListener = listener;
	}

	public synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public synchronized List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	public synchronized List<com.google.android.gms.maps.model.m> getPolylines() {
		return new ArrayList<com.google.android.gms.maps.model.m>(polylines);
	}

	/** What a tap, a long press, a marker tap or an info-window tap on the screen would do. */
	public void click(LatLng point) {
		mapClickListener.a(point);
	}

	public void longClick(LatLng point) {
		mapLongClickListener.b(point);
	}

	public boolean clickMarker(Marker marker) {
		infoWindowAdapter.a(marker);
		return markerClickListener.b(marker);
	}

	public void clickInfoWindow(Marker marker) {
		infoWindowClickListener.a(marker);
	}
}
