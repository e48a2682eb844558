/*
 * Runs one geofence check off the UI thread. doInBackground first stores the optional new
 * geofence. It then reduces the device list to each device's newest fix, keyed by marker title,
 * and tests each fix against every running session's circle. Each first-time breach is published
 * as the fence key and the alarm text. onProgressUpdate then runs on the UI thread, marks that
 * session stopped and passes text and key to the listener. setListener and setGeofence must be
 * called before execute.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.database.GeofenceDatabaseHelper;
import com.galvolin.iphonelocator.e.SessionSnapshot;
import com.galvolin.iphonelocator.e.TrackingSession;
import com.galvolin.iphonelocator.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a new geofence, then checks the located devices against the running geofences: a device
 * outside an inclusion fence or inside an exclusion fence stops the fence (it turns red) and
 * raises one alarm, which is not raised again for that device until the fence is reset.
 */
public class GeofenceStatusTask extends AsyncTask<Void, String, Void> {
	private final transient List<MapMarker> devices;
	private final transient Map<String, TrackingSession> geofences;
	private final transient GeofenceDatabaseHelper database;
	private transient ResultListener listener;
	private transient SessionSnapshot geofence;

	/**
	 * Copies the device list and the geofence cache here, on the UI thread, so that the background
	 * check never walks a collection the UI thread is changing.
	 */
	public GeofenceStatusTask(List<MapMarker> devices, Map<String, TrackingSession> geofences, Context context) {
		this.devices = new ArrayList<MapMarker>(devices);
		// This is a shallow copy holding the same TrackingSession objects, so stopping or marking
		// one here changes the caller's sessions too.
		this.geofences = new LinkedHashMap<String, TrackingSession>(geofences);
		this.database = GeofenceDatabaseHelper.getInstance(context);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/** The new geofence to save before the check. */
	public void setGeofence(SessionSnapshot geofence) {
		this.geofence = geofence;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (geofence != null) {
			// A failed save is only logged; the check still runs over the sessions passed in.
			if (!database.addGeofence(geofence)) {
				Log.e("GeofenceStatusTask", "Failed to save geofence: " + geofence.getTitle());
			}
		}

		// The list keeps every fix of a device (its path); only the newest tells where it is now
		final Map<String, MapMarker> newestFixes = new LinkedHashMap<String, MapMarker>();
		for (final MapMarker device : devices) {
			final Marker marker = device.getMarker();
			// Markers without a position are left out, so such a device is never checked.
			if (marker == null || marker.getPosition() == null) {
				continue;
			}
			final MapMarker newest = newestFixes.get(marker.getTitle());
			// With >=, a later list entry with an equal timestamp wins. Fixes at 100 and 200 for
			// one title keep the 200 one, whatever their order in the list.
			if (newest == null || device.getTimestamp() >= newest.getTimestamp()) {
				newestFixes.put(marker.getTitle(), device);
			}
		}

		for (final Map.Entry<String, TrackingSession> entry : geofences.entrySet()) {
			final TrackingSession session = entry.getValue();
			if (session == null || !session.isRunning()) {
				continue;
			}
			// An inclusion fence: devices must stay inside
			final boolean isInclusion = session.isInclusion();
			for (final Map.Entry<String, MapMarker> device : newestFixes.entrySet()) {
				final String deviceName = device.getKey();
				final LatLng position = device.getValue().getMarker().getPosition();
				final boolean isInside = Utils.isWithinRadius(position, session.getCircle());
				// Equal flags mean no breach: inclusion and inside, or exclusion and outside.
				// Inclusion true with inside false is a left-the-fence alarm.
				if (isInclusion == isInside) {
					continue;
				}
				// The seen set makes the alarm fire once per device until the fence is reset
				if (session.getSeen().add(deviceName)) {
					final String text;
					if (isInclusion) {
						text = deviceName + " has left the inclusion geofence " + entry.getKey();
					} else {
						text = deviceName + " has entered the exclusion geofence " + entry.getKey();
					}
					Log.d("GeofenceStatusTask", text);
					// Key first, text second; onProgressUpdate reads them in that order.
					publishProgress(entry.getKey(), text);
				}
			}
		}
		return null;
	}

	/** Runs on the UI thread: repaints the fence red and raises the alarm. */
	@Override
	protected void onProgressUpdate(String... values) {
		// The key comes from the same copied map, so the lookup finds the session the check used.
		final TrackingSession session = geofences.get(values[0]);
		session.setStopped(true);
		if (listener != null) {
			listener.onAlarmTriggered(values[1], values[0]);
		}
	}
}
