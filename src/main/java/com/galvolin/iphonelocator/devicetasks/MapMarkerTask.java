/*
 * Restores the map from the cache in two steps: doInBackground reads the device names and each
 * device's cached fixes into fields, and onPostExecute draws from them on the UI thread. Each
 * device with at least one fix gets a marker and accuracy circle at the last fix in its list, plus
 * a polyline through all its fixes. The line is appended to the shared polyline list and a
 * MapMarker to the shared device list. setMap, setDeviceMarkers and setPolylines must all be
 * called before execute, or nothing is drawn.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvolin.iphonelocator.d.LocationRecord;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.d.MarkerColor;
import com.galvolin.iphonelocator.database.DeviceDatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Polyline;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device cache off the UI thread and puts each cached device back on the map: a marker
 * at its latest fix, its accuracy circle and its path. The device list gets a MapMarker per device
 * as the locate task makes it, except that the cache holds no credentials, so the snippet, address
 * and subtitle stay empty.
 */
public class MapMarkerTask extends AsyncTask<Void, Void, Void> {

	private final transient DeviceDatabaseHelper cache;
	private final transient boolean isAccuracyRadiusShown;
	/**
	 * Held weakly so a task that outlives the map does not keep it.
	 */
	private transient WeakReference<GoogleMap> mapRef;
	private transient List<MapMarker> devices;
	private transient List<Polyline> polylines;
	/** Filled in the background, read on the UI thread once it is done. */
	private transient Map<String, String> deviceNames;
	/**
	 * Keyed by device id in the order getDevices returns them; onPostExecute draws in this order.
	 */
	private final transient Map<String, List<LocationRecord>> fixes = new LinkedHashMap<String, List<LocationRecord>>();

	public MapMarkerTask(Context context) {
		this.cache = DeviceDatabaseHelper.getInstance(context);
		// The accuracy setting is read once, when the task is created.
		this.isAccuracyRadiusShown = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("map_display_accuracy_radius", true);
	}

	public void setMap(GoogleMap map) {
		this.mapRef = new WeakReference<GoogleMap>(map);
	}

	public void setDeviceMarkers(List<MapMarker> devices) {
		this.devices = devices;
	}

	public void setPolylines(List<Polyline> polylines) {
		this.polylines = polylines;
	}

	@Override
	protected Void doInBackground(Void... params) {
		deviceNames = cache.getDevices();
		for (final String deviceId : deviceNames.keySet()) {
			fixes.put(deviceId, cache.getLocations(deviceId));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		final GoogleMap map = (mapRef != null) ? mapRef.get() : null;
		// If any of the three is missing the task ends without drawing, and the cache read in the
		// background goes unused.
		if ((map == null) || (devices == null) || (polylines == null)) {
			Log.d("MapMarkerTask", "No map or lists to load the cache into");
			return;
		}
		// Devices cached without a colour take the cycle's colours in turn
		MarkerColor nextColor = MarkerColor.FIRST;
		for (final Map.Entry<String, List<LocationRecord>> entry : fixes.entrySet()) {
			final List<LocationRecord> path = entry.getValue();
			if (path.isEmpty()) {
				continue;
			}
			// The last record in the list is taken as the current position, so the order
			// getLocations returns decides it.
			final LocationRecord last = path.get(path.size() - 1);
			MarkerColor color = last.getColor();
			// A stored colour is kept, so a device looks as it did when located. Two uncoloured
			// devices get FIRST and FIRST.next().
			if (color == null) {
				color = nextColor;
				nextColor = nextColor.next();
			}
			final LatLng position = new LatLng(last.getLatitude(), last.getLongitude());

			// The snippet as the locate task writes it; an unknown battery level was cached as 0
			final StringBuilder snippet = new StringBuilder();
			if (last.getBatteryLevel() > 0) {
				snippet.append("Battery: ").append(Math.round(last.getBatteryLevel())).append("% ");
			}
			snippet.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
					.format(new Date(last.getFixTime())));
			// The street is shown whenever one was cached, with no premium check.
			if (last.getStreet() != null) {
				snippet.append("\n").append(last.getStreet());
			}
			final MarkerOptions markerOptions = new MarkerOptions().position(position)
					.title(deviceNames.get(entry.getKey())).snippet(snippet.toString())
					.icon(color.getIcon());
			final Marker marker = map.addMarker(markerOptions);

			// Circle and path in the marker's hue: a faint fill inside the outline's colour
			final float[] hsv = { color.getHue(), 1F, 1F };
			final int strokeColor = Color.HSVToColor(0xA0, hsv);
			final CircleOptions circleOptions = new CircleOptions().center(position)
					.radius(last.getAccuracy()).fillColor(Color.HSVToColor(0x30, hsv)).strokeColor(strokeColor)
					.strokeWidth(2.0F);
			final Circle circle = map.addCircle(circleOptions);
			circle.setVisible(isAccuracyRadiusShown);

			// These options go into no shared map, so LocateDeviceTask's drawnPaths never finds
			// this line to replace it.
			final PolylineOptions polylineOptions = new PolylineOptions()
					.color(strokeColor).width(5.0F);
			for (final LocationRecord fix : path) {
				polylineOptions.add(new LatLng(fix.getLatitude(), fix.getLongitude()));
			}
			polylines.add(map.addPolyline(polylineOptions));

			// Username, password and partition are left empty; the fix time is the last record's.
			devices.add(new MapMarker(marker, circle, markerOptions, circleOptions, "", "",
					entry.getKey(), last.getFixTime(), ""));
		}
		// The count includes devices skipped for having no fixes.
		Log.d("MapMarkerTask", "Loaded " + fixes.size() + " devices from the cache");
	}
}
