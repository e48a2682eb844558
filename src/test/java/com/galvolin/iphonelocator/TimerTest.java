/*
 * Tests MainActivity's periodic locate timer against a device-service stub holding one account
 * with two devices, only the first of which carries a location. The first test buys premium,
 * starts the timer from the menu, stops it through the confirmation dialog, restarts it with a
 * picked interval, then fires the alarm broadcast by hand to see a fresh locate and the next
 * alarm. The second checks that free users are refused a change and that a premium choice is kept
 * across activity starts. IabHelper ownership is static, so clearPurchases resets it after every
 * test.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.galvolin.iphonelocator.services.HelloService;
import com.iab.billing.util.IabHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The timer panel and auto-refresh. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * The second device is built with null location data, which is why a locate yields two counted
	 * devices but only one map marker.
	 */
	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":[{\"username\":\"ann@example.com\",\"password\":\"pw\",\"devices\":["
			+ LocateDevicesTest.dev("ABCDEF1234", "Ann's phone", "40.0,\"longitude\":-75.0,\"horizontalAccuracy\":65.0") + ","
			+ LocateDevicesTest.dev("PAD0005678", "Ann's pad", null) + "]}]}");

	@After
	public void clearPurchases() {
		IabHelper.clearOwned();
	}

	private static String shown(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ShadowAlarmManager alarms(MainActivity activity) {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void timerPanelCountsDevicesAndRefreshesAtTheChosenInterval() throws Exception {
		// Both the stored account and the premium purchase must be in place before
		// MainScreenTest.start builds the activity that reads them.
		service.addAccount("ann@example.com", "pw");
		IabHelper.markOwned("premium_version");
		final MainActivity activity = MainScreenTest.start();
		shadowOf(activity).clickMenuItem(R.id.start_locate_timer);
		// The locate runs asynchronously, so the test polls until the count label ends in 2,
		// covering both devices, including the one without a location.
		LocateDevicesTest.until(() -> shown(activity, R.id.device_count).endsWith("2"));
		assertFalse(activity.getFragmentManager().findFragmentById(R.id.timer_details).isHidden());
		assertEquals(activity.getString(R.string.device_count_label) + "2", shown(activity, R.id.device_count));

		// the start armed the refresh: the button first offers to stop it
		activity.startStopTimer(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isTimerRunning);
		assertNull(alarms(activity).peekNextScheduledAlarm());
		assertEquals(HelloService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.start_refresh), shown(activity, R.id.start_stop_timer_text));

		activity.startStopTimer(null);
		// With the timer stopped, the button offers the interval list instead; item 1 gives 5
		// minutes, as the label, the saved refreshTime and the new alarm confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity, R.id.timer_time).contains(": 5 "));
		assertEquals(5, activity.preferences.getInt("refreshTime", 0));
		assertEquals(HelloService.class.getName(), shadowOf(activity).peekNextStartedService().getComponent().getClassName());
		final ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
		assertNotNull(alarm);

		// the alarm locates the devices again and arms the next one five minutes later
		final long before = System.currentTimeMillis();
		// Sends the alarm's own action directly rather than advancing the clock; the locate it
		// triggers completes in the background, so the test waits for the marker of the one
		// located device.
		activity.sendBroadcast(new android.content.Intent("com.galvolin.iphonelocator.wakeywakey"));
		LocateDevicesTest.until(() -> activity.googleMap.getMarkers().size() == 1);
		assertEquals(1, activity.googleMap.getMarkers().size());
		final long next = alarms(activity).peekNextScheduledAlarm().triggerAtTime;
		assertTrue(next >= before + 5 * 60000L);
	}

	@Test
	public void freeUsersCannotChangeTheRefreshAndTheIntervalIsKept() {
		final MainActivity free = MainScreenTest.start();
		// Without a purchase the button changes nothing and only shows a toast, and the 30-minute
		// interval stays.
		free.startStopTimer(null);
		assertEquals(free.getString(R.string.toast_refresh_change_premium_problem), ShadowToast.getTextOfLatestToast());
		assertEquals("a free user refreshes every 30 minutes", 30, free.timerMinutes);

		IabHelper.markOwned("premium_version");
		// Ownership must be marked before the next activity starts; a premium user starts from 10
		// minutes.
		final MainActivity premium = MainScreenTest.start();
		assertEquals("premium default", 10, premium.timerMinutes);
		premium.startStopTimer(null);
		// The negative button cancels the stop question, so the timer stays running; the OK press
		// after it stops the timer, which makes the next press show the interval list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("cancel leaves it running", premium.isTimerRunning);
		premium.startStopTimer(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		premium.startStopTimer(null);
		// Item 3 picks 30 minutes; it is persisted, so a fresh activity reads it back instead of
		// the premium default of 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals("read back at the next start", 30, MainScreenTest.start().timerMinutes);
	}
}
