/*
 * Exercises geofences on MainActivity, all behind the geofence purchase. The tests cover adding a
 * fence by long press, alarm notifications for devices inside or outside it, editing the radius in
 * miles or meters, deleting, and restoring saved fences after a restart. Devices come either from
 * a real locate against the stub, whose two fixes are at HOME and half a degree north of it, or
 * from device, which puts a marker and a MapMarker straight into the activity's private list.
 * settle waits for queued AsyncTasks.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.database.GeofenceDatabaseHelper;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.iab.billing.util.IabHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
	static final LatLng HOME = new LatLng(40.0, -75.0), FAR = new LatLng(40.5, -75.0);
	/**
	 * The fill colors as the asserts use them: green for a quiet inclusion fence, yellow for a
	 * quiet exclusion fence, and red for a fence that has alarmed.
	 */
	static final int GREEN = 0x4000FF00, YELLOW = 0x40FFFF00, RED = 0x40FF0000;

	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":[{\"username\":\"ann@example.com\","
			+ "\"password\":\"pw\",\"devices\":[" + fix("N1", "Near phone", 40.0) + ","
			+ fix("F1", "Far phone", 40.5) + "]}]}");

	static String fix(String id, String name, double latitude) {
		// Only the latitude varies between devices; the longitude, accuracy, battery and time are
		// fixed, so FAR lies 0.5 degrees north of HOME.
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"batteryLevel\":0.5,\"location\":"
				+ "{\"latitude\":" + latitude + ",\"longitude\":-75.0,\"horizontalAccuracy\":50.0,"
				+ "\"timeStamp\":1765800000000}}";
	}

	@After
	public void tearDown() throws Exception {
		IabHelper.clearOwned();
		// The helper's static instance would otherwise carry into the next test, so reflection
		// closes it and sets it to null; the next getInstance then opens a new one.
		Field f = GeofenceDatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		((GeofenceDatabaseHelper) f.get(null)).close();
		f.set(null, null);
	}

	@Test
	public void geofencesAreAddedEditedAndAlarmed() throws Exception {
		// Without the purchase, the long press only gives the upgrade toast.
		MainActivity unpaid = start().get();
		unpaid.googleMap.longClick(HOME);
		assertEquals("Geofences need the geofence upgrade.", ShadowToast.getTextOfLatestToast());

		IabHelper.markOwned("geofence_version");
		service.addAccount("ann@example.com", "pw");
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		// Locate adds both stubbed devices; settle waits for the task and its map updates.
		shadowOf(a).clickMenuItem(R.id.locate_device_action);
		settle();
		assertEquals(40.5, marker(a, "Far phone").getPosition().latitude, 0);
		// Type 0 is inclusion. The far device is 0.5 degrees of latitude away, about 55 km, well
		// outside the 1 mile default radius, so one notification comes at once and the fence turns
		// red.
		addFence(a, HOME, 0, "Home");
		List<Notification> n = notifications(a);
		assertEquals(1, n.size());
		assertEquals("[Far phone has left the inclusion geofence Fence: Home]", texts(n).toString());
		assertEquals(RED, circle(a, "Fence: Home").getFillColor());

		// A tap on the notification moves the map to the fence
		a.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(FAR));
		// newIntent hands the notification's saved intent to the running activity, as a tap would.
		c.newIntent(shadowOf(n.get(0).contentIntent).getSavedIntent());
		assertEquals(HOME, a.googleMap.getCameraTarget());

		// A tap inside the fence shows its panel
		a.googleMap.click(new LatLng(40.005, -75.0));
		ShadowLooper.idleMainLooper();
		assertEquals("Fence: Home", text(a, R.id.geofence_id));
		assertEquals("Radius: 1.000 miles", text(a, R.id.geofence_radius));
	}

	@Test
	public void inclusionAndExclusionAlarmOnceUntilReset() throws Exception {
		IabHelper.markOwned("geofence_version");
		MainActivity a = start().get();
		device(a, "Near phone", HOME, 0);
		device(a, "Far phone", FAR, 0);
		addFence(a, HOME, 0, "Home");
		assertEquals(1, notifications(a).size());
		// A later check (the end of a locate run) does not alarm again for the same device
		a.onTaskCompleted(2);
		settle();
		// The far device has already alarmed, so no second notification appears.
		assertEquals(1, notifications(a).size());
		// Reset alarms again while the device is still out
		a.googleMap.click(HOME);
		a.resetGeofence(null);
		settle();
		assertEquals(2, notifications(a).size());
		// A radius that covers the far device clears the alarm
		editRadius(a, "40");
		assertEquals(GREEN, circle(a, "Fence: Home").getFillColor());
		assertEquals(2, notifications(a).size());

		// An exclusion fence with an empty name takes the offered number and alarms for the
		// device inside it only; a device's newest fix is where it is
		device(a, "Walker", FAR, 1);
		device(a, "Walker", HOME, 2);
		// Type 1 is exclusion; with an empty name, the fence takes the hint's number, which is
		// returned here to build its key.
		String number = addFence(a, FAR, 1, "");
		List<Notification> n = notifications(a);
		// The only new notification is for the far phone inside the exclusion fence. Home stays
		// green because the near phone and the walker's newest fix sit at its center.
		assertEquals(3, n.size());
		assertTrue(texts(n).contains("Far phone has entered the exclusion geofence Fence: " + number));
		assertEquals(RED, circle(a, "Fence: " + number).getFillColor());
		assertEquals(GREEN, circle(a, "Fence: Home").getFillColor());
	}

	@Test
	public void radiusInMilesAndMetersAndParseError() throws Exception {
		IabHelper.markOwned("geofence_version");
		MainActivity a = start().get();
		addFence(a, HOME, 0, "Home");
		a.googleMap.click(HOME);
		// The dialog offers the current radius in the current unit, and 2.5 miles is set on the
		// circle as 2.5 × 1609.34 m.
		assertEquals("1.000", editRadius(a, "2.5"));
		assertEquals(2.5 * 1609.34, circle(a, "Fence: Home").getRadius(), 1e-6);
		assertEquals("Radius: 2.500 miles", text(a, R.id.geofence_radius));

		// With meters chosen, the same radius is offered as 2.5 × 1609.34 = 4023.35.
		a.isMetricMiles = false;
		assertEquals("4023.350", editRadius(a, "800"));
		assertEquals(800, circle(a, "Fence: Home").getRadius(), 1e-9);
		assertEquals("Radius: 800.000 meters", text(a, R.id.geofence_radius));

		// A non-number gives the toast and leaves the 800 m radius unchanged.
		editRadius(a, "abc");
		assertEquals("The radius must be a number.", ShadowToast.getTextOfLatestToast());
		assertEquals(800, circle(a, "Fence: Home").getRadius(), 1e-9);
	}

	@Test
	public void savedAndRestoredAfterRestart() throws Exception {
		IabHelper.markOwned("geofence_version");
		MainActivity a = start().get();
		addFence(a, HOME, 0, "Home");
		addFence(a, FAR, 1, "Away");
		// A third fence, one degree north of HOME, which the following click selects for deletion.
		addFence(a, new LatLng(41, -75), 1, "Gone");
		a.googleMap.click(HOME);
		editRadius(a, "3");
		a.googleMap.click(new LatLng(41, -75));
		a.deleteGeofence(null);
		assertNull(marker(a, "Fence: Gone"));
		assertEquals(2, a.googleMap.getCircles().size());
		// Deleting removes the fence's marker, its circle and its cache entry.
		assertEquals(2, a.geofenceCache.size());

		// A new activity reads the fences back in the order they were added; the deleted fence
		// stays gone and the 3 mile radius is kept.
		MainActivity b = start().get();
		assertEquals("[Fence: Home, Fence: Away]", b.geofenceCache.keySet().toString());
		assertEquals(2, b.googleMap.getCircles().size());
		assertEquals(3 * 1609.34, circle(b, "Fence: Home").getRadius(), 1e-6);
		assertEquals(GREEN, circle(b, "Fence: Home").getFillColor());
		assertEquals(YELLOW, circle(b, "Fence: Away").getFillColor());
		Marker home = marker(b, "Fence: Home");
		assertEquals("Type: Inclusion", home.getSnippet());
		assertEquals(R.drawable.closedroad, home.getIcon().resourceId);
		assertEquals("Type: Exclusion", marker(b, "Fence: Away").getSnippet());
		b.googleMap.click(FAR);
		assertEquals("Fence: Away", text(b, R.id.geofence_id));

		// Without the purchase the saved fences stay off the map
		IabHelper.clearOwned();
		// The two saved fences are still stored, but without the purchase none is drawn.
		assertTrue(start().get().googleMap.getCircles().isEmpty());
	}

	static ActivityController<MainActivity> start() {
		// setup runs create through resume, and the idle runs what those steps posted.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Puts a located device into the activity's list as the locate task does. */
	@SuppressWarnings("unchecked")
	static void device(MainActivity a, String name, LatLng p, long time) throws Exception {
		Marker m = a.googleMap.addMarker(new MarkerOptions().position(p).title(name));
		// deviceList is private, so reflection adds to it; the MapMarker gets the marker, the name
		// and the time, with the other arguments null or empty.
		Field f = MainActivity.class.getDeclaredField("deviceList");
		f.setAccessible(true);
		((List<MapMarker>) f.get(a)).add(new MapMarker(m, null, null, null, "", "", name, time, ""));
	}

	/** Long press, type, name; returns the number the name dialog offered. */
	static String addFence(MainActivity a, LatLng p, int type, String name) throws Exception {
		a.googleMap.longClick(p);
		// Item 0 of the type dialog is inclusion and item 1 is exclusion, as the notification
		// texts show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText e = (EditText) shadowOf(d).getView();
		e.setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The hint is the number the dialog uses when the name is empty.
		return e.getHint().toString();
	}

	/** Edits the shown fence's radius; returns the value the dialog offered. */
	static String editRadius(MainActivity a, String value) throws Exception {
		a.editGeofence(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText e = (EditText) shadowOf(d).getView();
		// Read before typing, so it is the radius the dialog offered.
		String offered = e.getText().toString();
		e.setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return offered;
	}

	/** Waits until the tasks started so far have finished and their UI work has run. */
	static void settle() throws Exception {
		// Dialog button clicks arrive as messages: run them first so their tasks are queued
		ShadowLooper.idleMainLooper();
		// SERIAL_EXECUTOR runs one task after another, so this one sets the flag only after every
		// task queued before it has finished.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		for (int i = 0; i < 500 && !done.get(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A last idle runs the onPostExecute work of the final task.
		ShadowLooper.idleMainLooper();
	}

	static List<Notification> notifications(MainActivity a) {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	static List<String> texts(List<Notification> n) {
		List<String> texts = new ArrayList<String>();
		for (Notification x : n) {
			texts.add(x.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		return texts;
	}

	static Marker marker(MainActivity a, String title) {
		for (Marker m : a.googleMap.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// Null lets callers assert that a fence's marker is gone.
		return null;
	}

	static Circle circle(MainActivity a, String key) {
		// geofenceCache is keyed by the fence title, "Fence: " followed by the name or the offered
		// number.
		return a.geofenceCache.get(key).getCircle();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
