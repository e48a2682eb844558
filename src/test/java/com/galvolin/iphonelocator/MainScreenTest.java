/*
 * Covers MainActivity's first launch and its screen: map defaults, hidden panels, drawer entries,
 * the options menu, the exit dialog, and settings changes reaching the live map. The static start
 * and menu helpers are shared with the other test classes and Launch. start drains the main looper
 * twenty times so work posted during start-up settles, and menu runs the activity's own create and
 * prepare callbacks on a RoboMenu. The rule's stub holds one account with one located device, used
 * only by the settings test; purchases marked on IabHelper are cleared after each test.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckBox;

import com.galvolin.iphonelocator.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.iab.billing.util.IabHelper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, the drawer's entries, settings applied live, help and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":[{\"username\":\"ann@example.com\",\"password\":\"pw\",\"devices\":["
			+ LocateDevicesTest.dev("ABCDEF1234", "Ann's phone", "40.0,\"longitude\":-75.0,\"horizontalAccuracy\":65.0") + "]}]}");

	static MainActivity start() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty idles rather than one, so work posted by earlier posted work also runs before the
		// activity is returned.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	/** The action bar's menu, as the framework makes it. */
	static Menu menu(MainActivity activity) {
		// Create runs before prepare, the order the framework uses, so visibility set at prepare
		// time applies; each call builds a new menu reflecting current state.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@After
	public void clearPurchases() {
		IabHelper.clearOwned();
	}

	@Test
	public void startShowsTheMapScreenAndMovesOldLogins() throws Exception {
		// Old single-login keys are written before start, which must move them into the account
		// list and remove the old login key.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(MainActivity.PREF_LOGIN1, "old@example.com")
				.putString(MainActivity.PREF_ENCRYPT_PASSWORD1, "secret").commit();
		final MainActivity activity = start();
		// the drawer hint runs on its own thread; once laid out, the drawer slides open frame by frame
		for (int i = 0; i < 500 && !activity.drawerLayout.isDrawerOpen(activity.drawerList); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			activity.drawerLayout.computeScroll();
		}

		assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.googleMap.getMapType());
		assertTrue(activity.googleMap.isTrafficEnabled());
		assertEquals(150, activity.googleMap.getPadding()[1]);
		assertTrue(activity.findViewById(R.id.ad_view).isShown());
		for (final int panel : new int[] { R.id.device_details, R.id.timer_details, R.id.geofence_details }) {
			assertTrue(activity.getFragmentManager().findFragmentById(panel).isHidden());
		}
		// Five entries, which the next test clicks by position: 0 clear, 1 purchase, 2 settings, 3
		// help, 4 exit.
		assertEquals(5, activity.drawerList.getAdapter().getCount());
		assertTrue("drawer hint", activity.drawerLayout.isDrawerOpen(activity.drawerList));
		// Nothing is owned, so both flags in the start-up toast are false.
		assertEquals("Premium: false Geofence: false", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isPremium);
		assertEquals("old@example.com", Utils.getAccounts(activity.preferences).get(0).username);
		assertNull(activity.preferences.getString(MainActivity.PREF_LOGIN1, null));
		final AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Start-up schedules an alarm and starts HelloService.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(HelloServiceName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		final Menu menu = menu(activity);
		// Six menu items, with the buy item visible for a free user.
		assertEquals(6, menu.size());
		assertTrue(menu.findItem(R.id.buy_button_action).isVisible());
	}

	@Test
	public void drawerEntriesClearPurchaseSettingsHelpAndExit() {
		final MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.start_locate_timer);
		ShadowLooper.idleMainLooper();
		assertFalse(activity.getFragmentManager().findFragmentById(R.id.timer_details).isHidden());

		shadowOf(activity.drawerList).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertTrue("clear hides the panels", activity.getFragmentManager().findFragmentById(R.id.timer_details).isHidden());

		shadowOf(activity.drawerList).performItemClick(1);
		final AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
		// Two products are offered while nothing is owned.
		assertEquals(2, purchase.getListView().getAdapter().getCount());
		purchase.dismiss();

		shadowOf(activity.drawerList).performItemClick(2);
		final Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The default true means a false reading proves the extra was set.
		assertFalse(settings.getBooleanExtra("mIsPremium", true));

		shadowOf(activity.drawerList).performItemClick(3);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		final HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());

		shadowOf(activity.drawerList).performItemClick(4);
		final AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_exit_confirmation_message), shadowOf(exit).getMessage());
		// The negative button keeps the activity running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitAsksFirstAndOnlyPremiumUsersGetTheDeleteBox() {
		final MainActivity free = start();
		shadowOf(free).clickMenuItem(R.id.quit_button_action);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// A free user's exit dialog has no custom view; a premium user's, below, has a CheckBox as
		// its first child.
		assertNull(shadowOf(exit).getView());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(free.isFinishing());
		// destroyed without the exit dialog, the screen releases the alarm receiver itself
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.galvolin.iphonelocator.wakeywakey")));

		IabHelper.markOwned("premium_version");
		final MainActivity premium = start();
		premium.onBackPressed();
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((ViewGroup) shadowOf(exit).getView()).getChildAt(0) instanceof CheckBox);
	}

	@Test
	public void settingsApplyLiveOnTheMap() throws Exception {
		service.addAccount("ann@example.com", "pw");
		final MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.locate_device_action);
		// One marker and a re-enabled locate item mean the locate has finished, so later checks
		// see a settled state.
		LocateDevicesTest.until(() -> activity.googleMap.getMarkers().size() == 1 && menu(activity).findItem(R.id.locate_device_action).isEnabled());
		// The premium extra is passed so premium-only checkboxes exist; each setChecked writes a
		// preference, and the asserts right after show the running activity applying them.
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent().putExtra("mIsPremium", true)).setup().get();
		final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content);
		((CheckBoxPreference) fragment.findPreference("map_hybrid_enabled")).setChecked(true);
		((CheckBoxPreference) fragment.findPreference("map_traffic_enabled")).setChecked(false);
		((CheckBoxPreference) fragment.findPreference("map_display_android_location")).setChecked(true);
		((CheckBoxPreference) fragment.findPreference("map_metric_miles_enabled")).setChecked(false);
		((CheckBoxPreference) fragment.findPreference("ui_device_actions_enabled")).setChecked(false);
		((CheckBoxPreference) fragment.findPreference("ui_device_refresh_enabled")).setChecked(false);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.googleMap.getMapType());
		assertFalse(activity.googleMap.isTrafficEnabled());
		assertTrue(activity.googleMap.isMyLocationEnabled());
		assertFalse(activity.isMetricMiles);
		assertFalse(activity.isDeviceActionsEnabled);
		// Turning refresh off stops HelloService.
		assertEquals(HelloServiceName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// with the refresh off, its alarm locates nothing
		activity.sendBroadcast(new Intent("com.galvolin.iphonelocator.wakeywakey"));
		ShadowLooper.idleMainLooper();
		assertTrue("no locate started", menu(activity).findItem(R.id.locate_device_action).isEnabled());
		assertEquals(1, activity.googleMap.getMarkers().size());

		// The account manager button passes the premium flag on to the activity it opens.
		fragment.findPreference("account_manager_button").getOnPreferenceClickListener()
				.onPreferenceClick(fragment.findPreference("account_manager_button"));
		assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("mIsPremium", false));
	}

	private static String HelloServiceName() {
		return com.galvolin.iphonelocator.services.HelloService.class.getName();
	}
}
