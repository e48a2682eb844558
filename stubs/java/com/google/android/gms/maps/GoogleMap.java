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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import android.view.View;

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
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int nextId;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private LatLng cameraTarget;
	private final int[] padding = new int[4];
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	/** Supplies the views of a marker's info window. */
	public interface InfoWindowAdapter {
		/** The whole window, or null for the default frame. */
		View getInfoWindow(Marker marker);

		/** The window's contents. */
		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** True consumes the click. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/**
	 * Callable from any thread here; the real map must be used on the main thread.
	 */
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

	public synchronized Polyline addPolyline(PolylineOptions options) {
		final Polyline polyline = new Polyline(this, options);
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
	public void setMyLocationEnabled(boolean enabled) {
		// Only stores the flag; the real map throws SecurityException without location permission.
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Shows or hides traffic. */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void moveCamera(CameraUpdate update) {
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

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * The real GoogleMap offers no such list; this returns a copy made under the lock.
	 */
	public synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public synchronized List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	public synchronized List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** What a tap, a long press, a marker tap or an info-window tap on the screen would do. */
	public void click(LatLng point) {
		mapClickListener.onMapClick(point);
	}

	public void longClick(LatLng point) {
		mapLongClickListener.onMapLongClick(point);
	}

	public boolean clickMarker(Marker marker) {
		// Only getInfoContents is asked, and before the listener; the real map asks getInfoWindow
		// first and builds the window only when the listener returns false.
		infoWindowAdapter.getInfoContents(marker);
		return markerClickListener.onMarkerClick(marker);
	}

	public void clickInfoWindow(Marker marker) {
		infoWindowClickListener.onInfoWindowClick(marker);
	}
}
