/*
 * Boots MainActivity under Robolectric with native graphics, optionally wiring it to a device
 * service and a stored account first. It then prints what the screen shows to standard output and
 * renders the window to a PNG. Preferences are written before MainScreenTest.start builds the
 * activity, so they are in place when it starts. With an account, the run presses locate and waits
 * through LocateDevicesTest.until for markers before printing them. The title, menu, drawer,
 * panels, map and toast are printed next, and the screenshot comes last so it captures that final
 * state.
 */
package com.galvolin.iphonelocator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.util.Utils;
import com.google.android.gms.maps.model.Marker;

import deviceservice.DeviceServiceStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): launches MainActivity under Robolectric with the stand-ins, prints
 * what the screen shows and writes it to target/screen.png. Not part of the test run; started by
 * name with -Dtest=Launch. -Daccount=USER:PASSWORD stores that account and presses Locate, at the
 * service stand-in started here with stubs/devices.json, or at -Dservice.host=localhost:PORT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		// Both properties are optional; with neither set, no preference is written and the screen
		// is shown without any locate.
		final String account = System.getProperty("account");
		String host = System.getProperty("service.host");
		// A stub is started only when an account is given but no host, and its getHost result then
		// goes through the same preference write as an explicit -Dservice.host.
		if (account != null && host == null) {
			host = DeviceServiceStub.start(0, "stubs/devices.json").getHost();
		}
		// commit writes synchronously, so the host is stored before the activity is built further
		// down.
		if (host != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("service_host", host).commit();
		}
		if (account != null) {
			final AccountEntry entry = new AccountEntry();
			// The value must contain a colon, and it is split at the first one: "u:p:q" gives user
			// "u" and password "p:q".
			entry.username = account.substring(0, account.indexOf(':'));
			// Only the password goes through AesCipher.encryptString; the user name is stored as
			// typed.
			entry.password = AesCipher.encryptString(account.substring(account.indexOf(':') + 1));
			Utils.addAccount(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), entry);
		}
		// MainScreenTest.start sets the activity up and drains the main looper twenty times, so
		// start-up work has run before anything is read.
		final MainActivity activity = MainScreenTest.start();
		if (account != null) {
			activity.locateDevices();
			// until gives up after 500 rounds of 20 ms without failing, so after about ten seconds
			// the loop below prints whatever markers exist, possibly none.
			LocateDevicesTest.until(() -> !activity.googleMap.getMarkers().isEmpty());
			for (final Marker marker : activity.googleMap.getMarkers()) {
				System.out.println("Device on the map: " + marker.getTitle() + " at " + marker.getPosition() + ", " + marker.getSnippet());
			}
		}
		System.out.println("Title: " + activity.getString(R.string.action_bar_title));
		// The menu is built fresh through the activity's create and prepare callbacks, so hidden
		// items are still in it and only visible ones are printed.
		final Menu menu = MainScreenTest.menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("Menu item: " + menu.getItem(i).getTitle());
			}
		}
		for (int i = 0; i < activity.drawerList.getAdapter().getCount(); i++) {
			System.out.println("Drawer entry: " + activity.drawerList.getAdapter().getItem(i));
		}
		System.out.println("Ad banner shown: " + activity.adView.isShown());
		System.out.println("Device panel hidden: " + activity.getFragmentManager().findFragmentById(R.id.device_details).isHidden());
		System.out.println("Timer panel hidden: " + activity.getFragmentManager().findFragmentById(R.id.timer_details).isHidden());
		System.out.println("Geofence panel hidden: " + activity.getFragmentManager().findFragmentById(R.id.geofence_details).isHidden());
		System.out.println("Map: type " + activity.googleMap.getMapType() + ", camera at "
				+ activity.googleMap.getCameraTarget() + ", " + activity.googleMap.getMarkers().size() + " markers");
		// getTextOfLatestToast gives null when no toast has appeared, and string concatenation
		// prints that as "null".
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		final View root = activity.getWindow().getDecorView().getRootView();
		// The bitmap takes the decor view's current laid-out size; the NATIVE graphics mode on the
		// class is what makes the draw below produce real pixels.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create
		// parents; try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
