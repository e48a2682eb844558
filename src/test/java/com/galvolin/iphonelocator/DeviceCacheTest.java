/*
 * Checks the locally cached fixes through MainActivity. The tests cover loading them onto the map,
 * picking a device from the popup, clearing and deleting, CSV and KML export, and the toasts a
 * free user gets. start builds the activity and writes three fixes for two devices straight into
 * DeviceDatabaseHelper, so one device has two fixes. waitFor polls the main looper until a
 * condition holds or about ten seconds pass, and fails the test on timeout. One test instead fills
 * the cache by running a real locate against the stubbed service.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galvolin.iphonelocator.d.LocationRecord;
import com.galvolin.iphonelocator.d.MarkerColor;
import com.galvolin.iphonelocator.database.DeviceDatabaseHelper;
import com.galvolin.iphonelocator.fragments.DeviceDetailsFragment;
import com.google.android.gms.maps.model.Marker;
import com.iab.billing.util.IabHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceCacheTest {
	/**
	 * Two stubbed devices with fixes; only the locate test reads them, while the other tests fill
	 * the cache directly.
	 */
	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":[{\"username\":\"ann@example.com\",\"password\":\"pw\",\"devices\":["
			+ LocateDevicesTest.dev("ABCDEF1234", "Ann's phone", "40.0,\"longitude\":-75.0,\"horizontalAccuracy\":65.0") + ","
			+ LocateDevicesTest.dev("PAD0005678", "Ann's pad", "40.01,\"longitude\":-75.01,\"horizontalAccuracy\":30.0") + "]}]}");

	private MainActivity activity;
	private DeviceDatabaseHelper cache;

	@After
	public void tearDown() {
		// Clears the premium mark, so a free test run after a premium one sees no purchase.
		IabHelper.clearOwned();
	}

	/** Starts the app, premium when asked, with two devices' fixes cached as the locate task does. */
	private void start(boolean premium) {
		if (premium) {
			IabHelper.markOwned("premium_version");
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The rows added through this helper are what the activity's load, delete and export read.
		cache = DeviceDatabaseHelper.getInstance(activity);
		cache.addLocation("ID-ANN", "Ann's phone", fix(40.0, -75.0, 65, 1765800000000L));
		cache.addLocation("ID-BOB", "Bob, tablet", fix(41.0, -74.0, 30, 1765800000000L));
		// A second fix for the same id, 600000 ms (ten minutes) later. It becomes the marker
		// position and the 20 m accuracy circle, and together with the first fix it forms a
		// two-point track.
		cache.addLocation("ID-ANN", "Ann's phone", fix(40.5, -75.5, 20, 1765800600000L));
	}

	private static LocationRecord fix(double lat, double lon, int accuracy, long time) {
		final LocationRecord r = new LocationRecord();
		r.setLatitude(lat);
		r.setLongitude(lon);
		r.setAccuracy(accuracy);
		r.setFixTime(time);
		r.setBatteryLevel(0.8);
		// Battery 0.8 shows as 80% in the snippet and as 80.0 in the CSV.
		r.setColor(MarkerColor.SECOND);
		return r;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Background tasks post their results to the main looper, which runs them only when idled,
		// so each round idles and then sleeps 20 ms.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Asserting after the loop makes a timeout fail the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void loadPutsCachedDevicesOnTheMap() throws Exception {
		start(true);
		activity.loadData(null);
		waitFor(() -> activity.googleMap.getMarkers().size() == 2);
		final Marker ann = activity.googleMap.getMarkers().get(0);
		assertEquals("Ann's phone", ann.getTitle());
		// The marker sits at the newer fix, 40.5, not at the first one, 40.0.
		assertEquals(40.5, ann.getPosition().latitude, 0);
		assertTrue(ann.getSnippet().startsWith("Battery: 80% "));
		assertEquals(20, activity.googleMap.getCircles().get(0).getRadius(), 0);
		// The first track has the two fixes of the device with two entries; the second track holds
		// the other device's single fix.
		assertEquals(2, activity.googleMap.getPolylines().get(0).getPoints().size());
		assertEquals(1, activity.googleMap.getPolylines().get(1).getPoints().size());

		// The popup's choice moves the camera and the panel shows the device id
		activity.onMenuItemClick(new RoboMenuItem().setTitle("Bob, tablet"));
		assertEquals(41.0, activity.googleMap.getCameraTarget().latitude, 0);
		final DeviceDetailsFragment panel = (DeviceDetailsFragment) activity.getFragmentManager()
				.findFragmentById(R.id.device_details);
		// The panel's getName gives the id stored with the fix, ID-BOB, not the display name the
		// popup matched.
		assertEquals("ID-BOB", panel.getName());
	}

	@Test
	public void locatedFixesComeBackAfterAClearAndDeleteRecounts() throws Exception {
		service.addAccount("ann@example.com", "pw");
		IabHelper.markOwned("premium_version");
		activity = MainScreenTest.start();
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		waitFor(() -> activity.googleMap.getMarkers().size() == 2);
		// Clicking the first drawer entry empties the map, so the two markers that come back on
		// load can only come from the cache.
		shadowOf(activity.drawerList).performItemClick(0);
		assertTrue(activity.googleMap.getMarkers().isEmpty());

		activity.loadData(null);
		waitFor(() -> activity.googleMap.getMarkers().size() == 2);
		assertEquals("Ann's phone", activity.googleMap.getMarkers().get(0).getTitle());

		activity.deleteData(null);
		final android.widget.TextView count = (android.widget.TextView) activity.findViewById(R.id.device_count);
		waitFor(() -> count.getText().toString().endsWith("2"));
		assertTrue(DeviceDatabaseHelper.getInstance(activity).getDevices().isEmpty());
	}

	@Test
	public void deleteEmptiesCacheAndMapAlsoFromExitDialog() throws Exception {
		start(true);
		activity.loadData(null);
		waitFor(() -> activity.googleMap.getMarkers().size() == 2);
		// The map is emptied at once while the cache is emptied later, so the marker checks need
		// no wait but the cache check does.
		activity.deleteData(null);
		assertTrue(activity.googleMap.getMarkers().isEmpty());
		assertTrue(activity.googleMap.getPolylines().isEmpty());
		waitFor(() -> cache.getDevices().isEmpty());

		// One row is put back so the exit dialog's delete has something to remove.
		cache.addLocation("ID-ANN", "Ann's phone", fix(40.0, -75.0, 65, 1765800000000L));
		activity.onBackPressed();
		// The dialog's view is a layout whose first child is the delete checkbox; with it checked,
		// Yes both empties the cache and finishes the activity.
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> cache.getDevices().isEmpty());
		assertTrue(activity.isFinishing());
	}

	/** Picks the format in the export dialog and returns the file the toast names. */
	private String export(int format, String extension) throws Exception {
		// Item 0 of the format dialog is CSV and item 1 is KML, as the extensions checked show.
		activity.exportData(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
		final String prefix = "Data exported to ";
		// String.valueOf covers the case of no toast yet; the extension check keeps a CSV toast
		// from satisfying a later KML export.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix)
				&& ShadowToast.getTextOfLatestToast().toString().endsWith(extension));
		// The file path is whatever follows the fixed prefix.
		return ShadowToast.getTextOfLatestToast().toString().substring(prefix.length());
	}

	@Test
	public void exportWritesCsvAndKmlWithBothDevices() throws Exception {
		start(true);
		final List<String> csv = Files.readAllLines(new File(export(0, ".csv")).toPath());
		assertEquals("device_id,device_name,latitude,longitude,accuracy,fix_time,battery,street,city,region,country",
				csv.get(0));
		// A header plus one line per cached fix, so three fixes give four lines; the id with two
		// fixes comes first, older fix first.
		assertEquals(4, csv.size());
		assertTrue(csv.get(1).startsWith("ID-ANN,Ann's phone,40.0,-75.0,65,2025-12-15T12:00:00Z,80.0,"));
		// A name containing a comma is quoted so it stays one CSV field.
		assertTrue(csv.get(3).startsWith("ID-BOB,\"Bob, tablet\",41.0,-74.0,30,"));

		final String kml = export(1, ".kml");
		final org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(kml));
		assertEquals("kml", xml.getDocumentElement().getTagName());
		// One Placemark per fix, not per device.
		assertEquals(3, xml.getElementsByTagName("Placemark").getLength());
		// KML coordinates put longitude before latitude, so the third fix, at 41.0 and -74.0,
		// reads -74.0,41.0.
		assertEquals("-74.0,41.0", xml.getElementsByTagName("coordinates").item(2).getTextContent());
	}

	@Test
	public void freeUserGetsThePremiumToasts() throws Exception {
		start(false);
		activity.loadData(null);
		// For a free user, each action stops at its toast: the map stays empty and both cached
		// devices remain.
		assertEquals("Loading data needs the premium upgrade.", ShadowToast.getTextOfLatestToast());
		activity.deleteData(null);
		assertEquals("This needs the premium upgrade.", ShadowToast.getTextOfLatestToast());
		activity.exportData(null);
		assertEquals("Export needs the premium upgrade.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.googleMap.getMarkers().isEmpty());
		assertEquals(2, cache.getDevices().size());
	}
}
