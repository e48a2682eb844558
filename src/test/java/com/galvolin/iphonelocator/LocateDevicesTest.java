/*
 * Drives MainActivity against a service stub holding three accounts: the first has four devices,
 * one of them without a location; the second has one located device; the third has none. Each test
 * stores accounts through the rule, builds the activity with start, presses locate and waits with
 * until for a marker count. It then inspects markers, circles, polylines, the device panel,
 * dialogs, toasts and the request bodies the stub recorded. The helpers all read the activity
 * field, so start must run before marker, panel or waitForToast. Owned purchases on IabHelper are
 * cleared after each test so premium state cannot carry into the next one.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.galvolin.iphonelocator.accountmanager.activity.AccountManagerActivity;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.devicetasks.PlaySoundTask;
import com.galvolin.iphonelocator.fragments.DeviceDetailsFragment;
import com.galvolin.iphonelocator.util.Utils;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.iab.billing.util.IabHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Locate, the all-devices popup, the device panel, and sound, message and lock. */
@RunWith(RobolectricTestRunner.class)
public class LocateDevicesTest {
	/**
	 * Builds one device's JSON by plain concatenation, with battery 0.5 and the same timestamp for
	 * every device. location is spliced in raw after "latitude":, so callers pass the rest of the
	 * object: "40.0,\"longitude\":-75.0,..." becomes latitude 40.0 plus those fields. A null
	 * location leaves the key out entirely.
	 */
	static String dev(String id, String name, String location) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"batteryLevel\":0.5"
				+ (location == null ? "" : ",\"location\":{\"latitude\":" + location + ",\"timeStamp\":1765800000000}") + "}";
	}

	/**
	 * JUnit makes a new test instance per test, so each test gets its own rule built from this
	 * JSON, with its own recorded requests.
	 */
	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":["
			+ "{\"username\":\"ann@example.com\",\"password\":\"pw\",\"devices\":["
			+ dev("ABCDEF1234", "Ann's phone", "40.0,\"longitude\":-75.0,\"horizontalAccuracy\":65.0") + ","
			+ dev("PAD0005678", "Ann's pad", "40.01,\"longitude\":-75.01,\"horizontalAccuracy\":30.0") + ","
			+ dev("WATCH00001", "Ann's watch", "40.02,\"longitude\":-75.02,\"horizontalAccuracy\":9.0") + ","
			+ dev("OLD0000002", "Ann's old phone", null) + "]},"
			+ "{\"username\":\"bob@example.com\",\"password\":\"pw2\",\"devices\":["
			+ dev("BOB0000003", "Bob's phone", "41.0,\"longitude\":-74.0,\"horizontalAccuracy\":5.0") + "]},"
			+ "{\"username\":\"cat@example.com\",\"password\":\"pw3\",\"devices\":[]}]}");

	MainActivity activity;

	@After
	public void tearDown() {
		IabHelper.clearOwned();
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 20 ms between checks, about ten
	 * seconds in all. It never fails on timeout, leaving that to the caller's assertion. The final
	 * idle runs whatever the satisfying step posted.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One idle after setup runs posted start-up work; MainScreenTest.start idles twenty times
		// instead.
		ShadowLooper.idleMainLooper();
	}

	/** Presses the locate item and waits for the given number of markers. */
	void locate(int markers) throws InterruptedException {
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		until(() -> activity.googleMap.getMarkers().size() >= markers);
		// The wait is for at least the expected count, but this check is exact, so extra markers
		// fail the test instead of being waited past.
		assertEquals(markers, activity.googleMap.getMarkers().size());
	}

	Marker marker(String title) {
		// get throws NoSuchElementException when no marker has that title, which is how a device
		// missing from the map fails a test.
		return activity.googleMap.getMarkers().stream().filter(x -> x.getTitle().equals(title)).findFirst().get();
	}

	DeviceDetailsFragment panel() {
		return (DeviceDetailsFragment) activity.getFragmentManager().findFragmentById(R.id.device_details);
	}

	String text(int id) {
		return activity.getString(id);
	}

	void waitForToast(int id) throws InterruptedException {
		// Compares against the resource string, so the wait ends only on that exact toast, not on
		// any later or earlier one.
		until(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text(id), ShadowToast.getTextOfLatestToast());
	}

	/** Locates Ann's devices and taps her phone's marker. */
	void openPhonePanel() throws InterruptedException {
		service.addAccount("ann@example.com", "pw");
		start();
		// Three markers, not four, because the first account's device without a location gets
		// none.
		locate(3);
		activity.googleMap.clickMarker(marker("Ann's phone"));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void locateDrawsDevicesAndGrowsTheirPaths() throws Exception {
		service.addAccount("ann@example.com", "pw");
		// The key pairs the device name with the last four characters of its ID, WATCH00001 giving
		// ...0001; false keeps the watch off the map, so the first locate expects two markers.
		service.prefs().edit().putBoolean("Ann's watch (ID:...0001)", false).commit();
		start();
		locate(2);
		// The phone's accuracy circle is found by matching its centre to the marker position, and
		// its radius is the horizontalAccuracy 65.0 from the JSON.
		assertEquals(65.0, activity.googleMap.getCircles().stream().filter(c -> c.getCenter().equals(marker("Ann's phone").getPosition())).findFirst().get().getRadius(), 0);
		// batteryLevel 0.5, shared by every device, is shown as 50%.
		assertTrue(marker("Ann's pad").getSnippet().startsWith("Battery: 50% "));
		// After a locate, the stored account's partition decrypts to the host of the service that
		// answered.
		assertEquals(service.stub().getHost(), AesCipher.decryptString(Utils.getAccounts(service.prefs()).get(0).partition));

		// A second locate takes the two shown devices from 2 to 4 markers and joins each device's
		// two positions in one two-point polyline.
		locate(4);
		assertEquals(2, activity.googleMap.getPolylines().size());
		for (Polyline path : activity.googleMap.getPolylines()) {
			assertEquals(2, path.getPoints().size());
		}
	}

	@Test
	public void popupMovesToTheChosenDevice() throws Exception {
		service.addAccount("ann@example.com", "pw");
		start();
		locate(3);
		activity.showPopup(activity.findViewById(R.id.drawer_layout));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup holds only the three located devices, in JSON order, so item 1 is the pad.
		assertEquals(3, popup.getMenu().size());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		ShadowLooper.idleMainLooper();
		assertEquals(marker("Ann's pad").getPosition(), activity.googleMap.getCameraTarget());
		assertFalse(panel().isHidden());
		assertEquals("PAD0005678", panel().getName());
	}

	@Test
	public void markerOpensPanelWithDrivingDistanceAndViews() throws Exception {
		// A last known network location 0.1 degrees north of the phone is set before the activity
		// starts, so the panel can compute distance and driving time from it.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.1);
		here.setLongitude(-75.0);
		LocationManager locationManager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		openPhonePanel();
		assertFalse(panel().isHidden());
		assertEquals("ABCDEF1234", panel().getName());
		// 0.1 degree of latitude is about 11.1 km, 6.9 miles, 13 min 20 sec at 50 km/h
		assertEquals("Dist: 6.9 miles", ((android.widget.TextView) activity.findViewById(R.id.device_distance)).getText().toString());
		assertTrue(((android.widget.TextView) activity.findViewById(R.id.device_duration)).getText().toString().startsWith("Driving Dur: 13 min"));

		// drivingDirections takes a view argument it is given null for; the started intent carries
		// the device's latitude and longitude as the destination.
		activity.drivingDirections(null);
		assertEquals("http://maps.google.com/maps?daddr=40.0,-75.0", shadowOf(activity).getNextStartedActivity().getDataString());
		// Tapping the info window opens Street View at the same coordinates.
		activity.googleMap.clickInfoWindow(marker("Ann's phone"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll=40.0,-75.0"));
	}

	@Test
	public void soundReachesTheDeviceAfterTheWarning() throws Exception {
		openPhonePanel();
		// The first call only shows a warning; confirming it sends nothing, as the empty request
		// list shows, and only the second call sends.
		activity.playSound(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(service.stub().getRequests("playSound").isEmpty());
		activity.playSound(null);
		waitForToast(R.string.toast_sound_sent);
		assertTrue(service.stub().getRequests("playSound").get(0).contains("\"device\":\"ABCDEF1234\""));
	}

	@Test
	public void messageReachesTheDevice() throws Exception {
		openPhonePanel();
		activity.sendMessage(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// As with sound, the first sendMessage was only the warning; this second call opens the
		// subject and text form.
		activity.sendMessage(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView().findViewById(R.id.message_subject)).setText("Lost");
		((EditText) shadowOf(dialog).getView().findViewById(R.id.message_text)).setText("Call \"me\"");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.toast_message_sent);
		String body = service.stub().getRequests("sendMessage").get(0);
		// The quotes typed into the text come back JSON-escaped in the request body.
		assertTrue(body, body.contains("\"subject\":\"Lost\"") && body.contains("\"text\":\"Call \\\"me\\\"\""));
	}

	@Test
	public void lockNeedsFourDigits() throws Exception {
		// Lock is premium-only, so the product is marked owned before the activity starts.
		IabHelper.markOwned("premium_version");
		openPhonePanel();
		// "123" is rejected with the pin-length toast and sends nothing; only "1234" reaches the
		// service, so exactly one remoteLock request is recorded.
		for (String code : new String[] {"123", "1234"}) {
			activity.remoteLock(null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(code);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ShadowToast.showedToast(text(R.string.toast_pin_length_error)));
		waitForToast(R.string.toast_lock_sent);
		assertEquals(1, service.stub().getRequests("remoteLock").size());
		assertTrue(service.stub().getRequests("remoteLock").get(0).contains("\"passcode\":\"1234\""));
	}

	@Test
	public void coloursCycleAcrossAccountsAndSkippedDevices() throws Exception {
		service.addAccount("ann@example.com", "pw");
		service.addAccount("bob@example.com", "pw2");
		// Hiding the watch and turning accuracy radii off leaves three markers over two accounts,
		// and every circle invisible.
		service.prefs().edit().putBoolean("Ann's watch (ID:...0001)", false)
				.putBoolean("map_display_accuracy_radius", false).commit();
		start();
		locate(3);
		// Ann's devices take the first two colours, Bob's first device three ahead of Ann's
		assertEquals(0f, marker("Ann's phone").getIcon().hue, 0);
		assertEquals(300f, marker("Ann's pad").getIcon().hue, 0);
		assertEquals(30f, marker("Bob's phone").getIcon().hue, 0);
		for (Circle circle : activity.googleMap.getCircles()) {
			assertFalse(circle.isVisible());
		}
	}

	@Test
	public void errorsShowTheirAnswers() throws Exception {
		start();
		// No account: the account manager opens
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		// With no account stored, locate opens the account manager instead of calling the service.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
		// Free user: no lock
		activity.remoteLock(null);
		assertEquals(text(R.string.toast_lock_premium_problem), ShadowToast.getTextOfLatestToast());

		service.addAccount("ann@example.com", "wrong");
		// The expected toast is prefix, the account in parentheses, postfix and the status 401 in
		// brackets.
		String auth = text(R.string.toast_authentication_error_prefix) + "(ann@example.com)" + text(R.string.toast_authentication_error_postfix) + "[401]";
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		until(() -> ShadowToast.showedToast(auth));
		assertTrue(ShadowToast.showedToast(auth));

		// Removing the accounts key drops the stored accounts, so only the account with no devices
		// is tried; it gives a dialog and no markers.
		service.prefs().edit().remove("accounts").commit();
		service.addAccount("cat@example.com", "pw3");
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("cat@example.com has no devices."));
		assertTrue(activity.googleMap.getMarkers().isEmpty());

		// an answer that comes after the screen is gone shows nothing and does not crash
		final PlaySoundTask late = new PlaySoundTask("ann@example.com", "pw", activity);
		// With the context cleared, the post to an unusable URL must fail and be handled without a
		// screen; idling the looper runs that answer and must not throw.
		late.setContext(null);
		late.sendPost("no url", "");
		ShadowLooper.idleMainLooper();
	}
}
