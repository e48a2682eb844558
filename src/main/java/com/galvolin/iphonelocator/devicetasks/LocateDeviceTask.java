/*
 * Locating runs in two halves that meet in the fixes list. doInBackground checks the map argument
 * and finds and stores the partition if needed. It then posts initClient and turns each listed
 * device that has a location and is not switched off into a DeviceFix and a cached LocationRecord,
 * each with the next colour. onPostExecute draws each fix with showDevice and reports 2 to the
 * listener. The path map and polyline list given by the setters are shared with the caller and
 * changed on the UI thread. The geocoder, street flag and colour must be set before execute,
 * because the background reads them.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.d.LocationRecord;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.d.MarkerColor;
import com.galvolin.iphonelocator.database.DeviceDatabaseHelper;
import com.galvolin.iphonelocator.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locates every device of one account. The request and the parsing run in the background; the
 * markers, circles and paths are put on the map in onPostExecute, on the UI thread, in the order
 * the service lists the devices, each in the next colour of the cycle.
 */
public class LocateDeviceTask extends AbstractBaseDeviceTask {

	/**
	 * The polyline last drawn for each path. Keyed weakly by the device's PolylineOptions, so an
	 * entry goes once clearAllMarkers drops the options from the shared map.
	 */
	private static final Map<PolylineOptions, Polyline> drawnPaths = new WeakHashMap<PolylineOptions, Polyline>();

	/**
	 * Optional; without it no address is looked up and each fix's street stays null.
	 */
	private transient Geocoder geocoder;
	private boolean isStreetViewEnabled;
	/**
	 * Shared with the caller and grown here one point per run, so a device's path spans several
	 * runs.
	 */
	private Map<String, PolylineOptions> polylineOptionsByDevice;
	private List<Polyline> polylines;
	/**
	 * Advanced once per kept device, so after a run it holds the colour after the last device's.
	 */
	private MarkerColor color = MarkerColor.FIRST;
	/**
	 * Filled in the background, drawn on the UI thread.
	 */
	private final transient List<DeviceFix> fixes = new ArrayList<DeviceFix>();

	public LocateDeviceTask(String username, String password, ResultListener listener, List<MapMarker> devices) {
		super(username, password, listener, devices);
	}

	public void setGeocoder(Geocoder geocoder) {
		this.geocoder = geocoder;
	}

	/**
	 * Premium: the street found by the geocoder is shown in the marker's snippet.
	 */
	public void setStreetViewEnabled(boolean enabled) {
		this.isStreetViewEnabled = enabled;
	}

	public void setPolylineOptionsByDevice(Map<String, PolylineOptions> polylineOptions) {
		this.polylineOptionsByDevice = polylineOptions;
	}

	public void setPolylines(List<Polyline> polylines) {
		this.polylines = polylines;
	}

	/**
	 * The colour of the account's first device; each further device takes the next one.
	 */
	public void setColorCycle(MarkerColor color) {
		// null keeps the current colour instead of clearing it.
		if (color != null) {
			this.color = color;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (params == null || params.length == 0 || !(params[0] instanceof GoogleMap)) {
			publishProgress(new String[]{"-5"});
			return null;
		}
		// Held weakly so the task does not keep the map alive; onPostExecute draws nothing once it
		// is collected.
		mapRef = new WeakReference<GoogleMap>((GoogleMap) params[0]);

		// An account without a stored partition looks it up once and keeps it
		if (partition == null || partition.isEmpty()) {
			if (!retrievePartition()) {
				publishProgress(new String[]{"-3"});
				Log.e("LocateDeviceTask", "doInBackground: -3");
				return null;
			}
			// Stored only after a fresh lookup, so accounts that already had a partition write
			// nothing.
			storePartition();
		}

		try {
			locateDevices();
		} catch (Exception e) {
			// Any failure in parsing or caching, such as a missing content array, ends here with
			// -2; the fixes gathered before it are still drawn in onPostExecute.
			publishProgress(new String[]{"-2"});
			Log.e("LocateDeviceTask", "doInBackground: ", e);
		}
		return null;
	}

	private void locateDevices() throws JSONException {
		Log.d("LocateDeviceTask", "Locating devices...");
		String url = "https://" + this.partition + "/fmipservice/device/" + username + "/initClient";

		HttpResponse response = sendPost(url, AccountDeviceTask.CLIENT_CONTEXT);
		// sendPost has already published the code of a failed request
		if (response == null || response.getStatusLine() == null || response.getStatusLine().getStatusCode() != 200) {
			Log.d("LocateDeviceTask", "No device list received");
			return;
		}

		JSONObject json = parseResponse(response);
		if (json == null) {
			publishProgress(new String[]{"-2"});
			return;
		}
		JSONArray content = json.getJSONArray("content");
		Log.i("LocateDeviceTask", "Number of devices found under account: " + content.length());
		if (content.length() == 0) {
			publishProgress(new String[]{"-6"});
			return;
		}

		// Without a context the disabled-device check and the caching are skipped, but devices are
		// still located.
		Context context = contextRef != null ? contextRef.get() : null;
		SharedPreferences prefs = context != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;
		for (int i = 0; i < content.length(); i++) {
			JSONObject model = content.getJSONObject(i);
			String id = model.getString("id");
			// A device without a name is titled by its id.
			String deviceName = model.optString("name", id);
			if (model.isNull("location")) {
				Log.d("LocateDeviceTask", "No location for " + id);
				continue;
			}
			// The account manager stores false under the name it lists the device by
			if (prefs != null && id.length() > 4 && !prefs.getBoolean(deviceName + " (ID:..." + id.substring(id.length() - 4, id.length()) + ")", true)) {
				Log.d("LocateDeviceTask", "Device disabled: " + id);
				continue;
			}
			JSONObject location = model.getJSONObject("location");

			DeviceFix fix = new DeviceFix();
			fix.id = id;
			fix.name = deviceName;
			fix.position = new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
			// A missing accuracy gives a zero-radius circle, and a missing time takes the current
			// time.
			fix.accuracy = location.optDouble("horizontalAccuracy", 0);
			fix.timestamp = location.optLong("timeStamp", System.currentTimeMillis());
			// -1 marks an unknown level for the snippet; the cached record gets 0 instead.
			fix.battery = model.optDouble("batteryLevel", -1);

			LocationRecord record = new LocationRecord();
			record.setLatitude(fix.position.latitude);
			record.setLongitude(fix.position.longitude);
			// The record gets whole metres, so 12.6 becomes 13; the fix keeps the exact value for
			// the circle.
			record.setAccuracy((int) Math.round(fix.accuracy));
			record.setFixTime(fix.timestamp);
			record.setBatteryLevel(Math.max(fix.battery, 0));
			record.setAltitude(location.optDouble("altitude", 0));
			record.setProvider(location.optString("positionType", "Unknown"));
			record.setColor(color);
			// Looked up here in the background, since the geocoder call can block.
			fix.street = lookUpAddress(record);
			fix.color = color;
			// Devices skipped above do not use up a colour.
			color = color.next();
			fixes.add(fix);

			if (context != null) {
				try {
					DeviceDatabaseHelper.getInstance(context).addLocation(id, deviceName, record);
				} catch (Exception e) {
					Log.e("LocateDeviceTask", "Failed to cache location: ", e);
				}
			}
		}
		Log.d("LocateDeviceTask", "Finished locating devices...");
	}

	/**
	 * Fills the record's address from the geocoder and returns the street, or null when the
	 * geocoder gives none.
	 */
	private String lookUpAddress(LocationRecord record) {
		if (geocoder == null) {
			return null;
		}
		try {
			// Asks for one result; its first address line is taken as the street.
			List<Address> addresses = geocoder.getFromLocation(record.getLatitude(), record.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				record.setStreet(address.getAddressLine(0));
				record.setCity(address.getLocality());
				record.setRegion(address.getAdminArea());
				record.setCountry(address.getCountryName());
				return address.getAddressLine(0);
			}
		} catch (IOException e) {
			Log.w("LocateDeviceTask", "Geocoder failed: ", e);
		} catch (IllegalArgumentException e) {
			Log.w("LocateDeviceTask", "Geocoder failed: ", e);
		}
		return null;
	}

	/**
	 * Keeps the partition found on the stored account, so later runs skip the lookup.
	 */
	private void storePartition() {
		Context context = contextRef != null ? contextRef.get() : null;
		if (context == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		List<AccountEntry> accounts = Utils.getAccounts(prefs);
		boolean changed = false;
		for (AccountEntry entry : accounts) {
			// Every stored entry with this username gets the partition.
			if (username.equals(entry.username)) {
				// Kept encrypted in the entry, and the whole list is rewritten as JSON under
				// accounts.
				entry.partition = AesCipher.encryptString(partition);
				changed = true;
			}
		}
		// commit writes at once and returns false on failure, which is only logged.
		if (changed && !prefs.edit().putString("accounts", new Gson().toJson(accounts)).commit()) {
			Log.e("LocateDeviceTask", "Failed to save the partition");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		GoogleMap map = mapRef != null ? mapRef.get() : null;
		if (map != null) {
			boolean isAccuracyRadiusShown = true;
			Context context = contextRef != null ? contextRef.get() : null;
			if (context != null) {
				// Read once per run; when it is off, circles are still added, only hidden.
				isAccuracyRadiusShown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("map_display_accuracy_radius", true);
			}
			for (DeviceFix fix : fixes) {
				showDevice(map, fix, isAccuracyRadiusShown);
			}
		}
		if (resultListener != null) {
			resultListener.onTaskCompleted(2);
		}
	}

	/**
	 * Puts one fix on the map: the marker, its accuracy circle and the device's path, and adds it
	 * to the shared device list. Runs on the UI thread.
	 */
	private void showDevice(GoogleMap map, DeviceFix fix, boolean isAccuracyRadiusShown) {
		StringBuilder snippet = new StringBuilder();
		if (fix.battery >= 0) {
			// The service gives a fraction of a full charge: 0.853 shows as Battery: 85%.
			snippet.append("Battery: ").append(Math.round(fix.battery * 100)).append("% ");
		}
		snippet.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(fix.timestamp)));
		// The street is shown only when the premium flag is on and the geocoder found one.
		if (isStreetViewEnabled && fix.street != null) {
			snippet.append("\n").append(fix.street);
		}

		MarkerOptions markerOptions = new MarkerOptions().position(fix.position)
				.title(fix.name)
				.snippet(snippet.toString())
				.icon(fix.color.getIcon());
		Marker marker = map.addMarker(markerOptions);

		// Accuracy circle in the marker's hue: a faint fill inside a solid outline
		int fillColor = Color.HSVToColor(0x30, new float[]{fix.color.getHue(), 1f, 1f});
		int strokeColor = Color.HSVToColor(0xA0, new float[]{fix.color.getHue(), 1f, 1f});
		CircleOptions circleOptions = new CircleOptions().center(fix.position)
				.radius(fix.accuracy).fillColor(fillColor).strokeColor(strokeColor).strokeWidth(2.0f);
		Circle circle = map.addCircle(circleOptions);
		circle.setVisible(isAccuracyRadiusShown);

		// The path grows by one point per fix; the old line is replaced by the longer one
		if (polylineOptionsByDevice != null && polylines != null) {
			PolylineOptions path = polylineOptionsByDevice.get(fix.id);
			if (path == null) {
				// A new path takes the outline colour of the fix that creates it and keeps it
				// afterwards.
				path = new PolylineOptions().color(strokeColor).width(5.0f);
				polylineOptionsByDevice.put(fix.id, path);
			}
			path.add(fix.position);
			// drawnPaths is static, so a line drawn by an earlier task for the same options is
			// found and replaced; without this the shorter line would stay under the new one.
			Polyline oldLine = drawnPaths.get(path);
			if (oldLine != null) {
				oldLine.remove();
				// Also dropped from the shared list, so the list matches what is on the map.
				polylines.remove(oldLine);
			}
			Polyline line = map.addPolyline(path);
			drawnPaths.put(path, line);
			polylines.add(line);
		}

		if (devices != null) {
			// Unlike the entries MapMarkerTask builds from the cache, this one carries the
			// username, password and partition.
			devices.add(new MapMarker(marker, circle, markerOptions, circleOptions, username, password, fix.id, fix.timestamp, partition));
		}
	}

	/**
	 * One located device, carried from the background to the UI thread.
	 */
	private static class DeviceFix {
		String id;
		String name;
		LatLng position;
		double accuracy;
		long timestamp;
		/**
		 * A fraction of a full charge, or -1 when the service gave none.
		 */
		double battery;
		/**
		 * null when there is no geocoder or no address was found.
		 */
		String street;
		MarkerColor color;
	}
}
