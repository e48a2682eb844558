/*
 * Drives the settings screen's send-logs action under Robolectric against an in-process GreenMail
 * SMTP server, and checks both the mail that arrives and the toast the app shows. startSmtp starts
 * the server, then writes its host, its port and the matching password into the default shared
 * preferences, which is where the app's sender reads them; stopSmtp shuts the server down after
 * each test. openSendLogs builds SettingsActivity and fires the send_logs_button click listener to
 * get the description dialog. clickOkAndWait presses OK and pumps the main looper until a new
 * toast appears, because every send, good or failed, ends in one.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {
	/**
	 * dynamicPort lets the server take a free port, so the real port can only be read back after
	 * start() and must reach the app through the preferences.
	 */
	private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@Before
	public void startSmtp() {
		smtp.start();
		// The only login the server accepts. Its password equals the mail_password preference
		// written below, so the second test can break the login by changing that preference alone.
		smtp.setUser("sender@mailhost.example", "secret");
		// This must come after start(), because getSmtp().getPort() gives the bound port only once
		// the server runs; commit() writes at once, so the activity built later sees the values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("smtp_host", "127.0.0.1")
				.putString("smtp_port", String.valueOf(smtp.getSmtp().getPort()))
				.putString("mail_password", "secret").commit();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	/** Taps "send logs" in the settings and returns the description dialog. */
	private static AlertDialog openSendLogs(Intent intent) {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Runs the work queued on the main thread during startup, such as pending fragment
		// transactions, before the preference fragment is looked up under android.R.id.content.
		ShadowLooper.idleMainLooper();
		Preference button = ((PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content)).findPreference("send_logs_button");
		// Calls the preference's click listener directly instead of tapping a list row; the dialog
		// that shows is then taken as the latest alert dialog.
		button.getOnPreferenceClickListener().onPreferenceClick(button);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickOkAndWait(AlertDialog dialog) throws Exception {
		// This count is the baseline: a send ends with either the sent or the not-sent toast, so
		// any change in the count marks the end of the task.
		int toasts = ShadowToast.shownToastCount();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 500 rounds of 20 ms, about ten seconds. Each round runs queued main-thread
		// callbacks and then sleeps so the background send can progress. On timeout it returns
		// quietly, and the caller's toast assertion reports the failure.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void sendsLogsFromSettings() throws Exception {
		// Reaches settings the way a user does, from the main screen's menu, so the intent handed
		// to openSendLogs is the one MainActivity really starts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		AlertDialog dialog = openSendLogs(shadowOf(main).getNextStartedActivity());
		((EditText) shadowOf(dialog).getView()).setText("Map stays blank");
		clickOkAndWait(dialog);

		assertEquals(text(R.string.toast_logs_sent), ShadowToast.getTextOfLatestToast());
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("recipient@mailbox.example", mails[0].getAllRecipients()[0].toString());
		String body = (String) mails[0].getContent();
		// The body is passed as the assertion message, so a failure prints the whole mail; the
		// user's text must come first, followed by device and log details.
		assertTrue(body, body.startsWith("Map stays blank"));
		assertTrue(body, body.contains("Model:" + Build.MODEL));
		assertTrue(body, body.contains("D/MainActivity: Map loaded successfully"));
	}

	@Test
	public void okNeedsDescriptionAndFailuresSendNothing() throws Exception {
		// Opens settings straight from a hand-made intent with both flags false, bypassing the
		// main screen; the same intent is reused for the second dialog.
		Intent intent = new Intent().putExtra("mIsPremium", false).putExtra("isGeofenceEnabled", false);
		AlertDialog dialog = openSendLogs(intent);
		EditText description = (EditText) shadowOf(dialog).getView();
		// OK follows the description field: disabled while it is empty, enabled with one
		// character, and disabled again once the text is cleared.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		description.setText("x");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		description.setText("");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// A wrong sender password: the server refuses the login.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mail_password", "wrong").commit();
		// The password was changed after the dialog was already showing, so this failure shows
		// that the app reads the preference when it sends, not when the dialog opens.
		description.setText("Wrong password");
		clickOkAndWait(dialog);
		assertEquals(text(R.string.toast_logs_not_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(0, smtp.getReceivedMessages().length);

		dialog = openSendLogs(intent);
		((EditText) shadowOf(dialog).getView()).setText("Nothing logged");
		// The device log is cleared (as "adb logcat -c" does) right when the task starts, after
		// the framework's lines about the click.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			try {
				assertEquals(0, Runtime.getRuntime().exec(new String[] {"logcat", "-c"}).waitFor());
			} catch (Exception e) {
				// Wrapped so that a failure to run or clear logcat surfaces as a test failure
				// rather than as a checked exception the executor cannot throw.
				throw new AssertionError(e);
			}
			task.run();
		});
		clickOkAndWait(dialog);
		assertEquals(text(R.string.toast_no_logs), ShadowToast.getTextOfLatestToast());
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
