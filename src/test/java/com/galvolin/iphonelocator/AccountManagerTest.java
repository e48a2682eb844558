/*
 * Drives the account manager under Robolectric against a stubbed service whose JSON lists three
 * accounts: one with two devices, one with one and one with none. Each test first takes the intent
 * MainActivity starts when Locate finds no account, with or without the premium purchase marked,
 * and starts AccountManagerActivity with it. The tests then add accounts through the dialog and
 * poll until every listed account's device task has reported. They check row text, device toggles
 * kept in preferences, removal by long press, error rows and messages, input rules, encrypted
 * password storage and the account limits.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.accountmanager.activity.AccountManagerActivity;
import com.galvolin.iphonelocator.accountmanager.adapter.DeviceListAdapter;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.util.Utils;
import com.iab.billing.util.IabHelper;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	/**
	 * Accounts preset through service.addAccount before the activity starts are listed ahead of
	 * those added in the dialog, as the first test's row order shows.
	 */
	@Rule
	public ServiceStubRule service = new ServiceStubRule("{\"accounts\":[{\"username\":\"ann@example.com\",\"password\":\"pw\",\"devices\":["
			+ "{\"id\":\"A1B2C3D4E5F6A7B8\",\"name\":\"Ann's phone\"},{\"id\":\"C9D8E7F6A5B4C3D2\",\"name\":\"Ann's tablet\"}]},"
			+ "{\"username\":\"bob@example.org\",\"password\":\"bob\",\"devices\":[{\"id\":\"F00DBABE12345678\",\"name\":\"Bob's phone\"}]},"
			+ "{\"username\":\"cy@example.net\",\"password\":\"cy\",\"devices\":[]}]}");

	@After
	public void clearOwned() {
		// Undoes markOwned so the next test starts without the purchase.
		IabHelper.clearOwned();
	}

	/** The intent MainActivity opens the account manager with when Locate finds no stored account. */
	private Intent appIntent(boolean premium) {
		if (premium) {
			IabHelper.markOwned("premium_version");
		}
		// setup takes the activity through create, start and resume; idling the main looper then
		// runs what those steps posted, before the menu click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(main).clickMenuItem(R.id.locate_device_action);
		// The intent is only recorded, not launched; start builds the account manager from it.
		return shadowOf(main).getNextStartedActivity();
	}

	private AccountManagerActivity start(Intent intent) {
		return Robolectric.buildActivity(AccountManagerActivity.class, intent).setup().get();
	}

	/** Waits (up to 10 s) until every listed account's device task has finished. */
	private ExpandableListView await(AccountManagerActivity a) throws InterruptedException {
		ExpandableListView list = a.findViewById(R.id.account_list);
		DeviceListAdapter adapter = (DeviceListAdapter) list.getExpandableListAdapter();
		// At most 500 rounds of 20 ms, about 10 seconds, until the adapter holds an entry for
		// every group. On timeout it returns anyway and the asserts show the gap.
		for (int i = 0; i < 500 && adapter.devicesByAccount.size() < adapter.getGroupCount(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs the list update posted by the last finished task.
		ShadowLooper.idleMainLooper();
		return list;
	}

	private void add(AccountManagerActivity a, String username, String password) {
		a.addAccount(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.account_username)).setText(username);
		((EditText) dialog.findViewById(R.id.account_password)).setText(password);
		// The positive button checks and stores the input; the idle runs the work it posts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of a shown row: an account's name, or a device's under its expanded account. */
	private String rowText(ExpandableListView list, int flatPosition) {
		View row = list.getChildAt(flatPosition);
		TextView device = row.findViewById(R.id.account_manager_device);
		// Only device rows contain the device text view, so its absence picks the account view.
		return (device != null ? device : (TextView) row.findViewById(R.id.account_manager_root_account)).getText().toString();
	}

	/** Taps a device row's icon and answers Yes. */
	private void toggle(View deviceRow) {
		deviceRow.findViewById(R.id.account_manager_device_enable).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addListToggleAndRemove() throws Exception {
		// The intent is taken with premium owned, so a second account may be added.
		Intent intent = appIntent(true);
		service.addAccount("bob@example.org", "bob");
		AccountManagerActivity a = start(intent);
		add(a, "ann@example.com", "pw");
		ExpandableListView list = await(a);
		// Group 1 is the account added in the dialog; expanding it puts its two devices at flat
		// positions 2 and 3, after the two group rows.
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		assertEquals("bob@example.org", rowText(list, 0));
		assertEquals("ann@example.com", rowText(list, 1));
		// A device row shows the name plus the last four characters of the id, so A1B2C3D4E5F6A7B8
		// gives ...A7B8.
		assertEquals("Ann's phone (ID:...A7B8)", rowText(list, 2));
		assertEquals("Ann's tablet (ID:...C3D2)", rowText(list, 3));

		toggle(list.getChildAt(2));
		// The first toggle stores false under the row text as key; the second removes the key
		// instead of storing true.
		assertFalse(service.prefs().getBoolean("Ann's phone (ID:...A7B8)", true));
		toggle(list.getChildAt(2));
		assertFalse(service.prefs().contains("Ann's phone (ID:...A7B8)"));

		// A long press on flat position 0, the preset account, followed by Yes removes that
		// account from both the list and the preferences.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<AccountEntry> stored = Utils.getAccounts(service.prefs());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, stored.size());
		assertEquals("ann@example.com", stored.get(0).username);
	}

	@Test
	public void failedLoginAndNoDevicesShowError() throws Exception {
		// Both accounts are preset: one with a password the stub does not accept, and one whose
		// stubbed entry has no devices.
		Intent intent = appIntent(false);
		service.addAccount("ann@example.com", "wrong");
		service.addAccount("cy@example.net", "cy");
		ExpandableListView list = await(start(intent));
		assertEquals("ann@example.com - Error", rowText(list, 0));
		assertEquals("cy@example.net - Error", rowText(list, 1));
		// Neither error account gets child rows.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1));
		// The login failure comes as a toast ending in [401], while the empty account comes as a
		// dialog ending in [-6].
		assertTrue(ShadowToast.showedToast("Login failed (ann@example.com): check the username and password. [401]"));
		assertEquals("The account cy@example.net has no devices.[-6]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// drawing an error row changes no data, so it starts no further redraw
		final int[] changes = { 0 };
		list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// getGroupView with a null convertView builds a fresh row; the counter stays 0 only if
		// building it fires no onChanged.
		list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals(0, changes[0]);
	}

	@Test
	public void addRulesAndStoredPassword() throws Exception {
		// Premium is marked by the second call before the free activity starts, yet that activity
		// keeps the free limit, so the limit follows the intent it was started with.
		Intent freeIntent = appIntent(false);
		Intent premiumIntent = appIntent(true);
		AccountManagerActivity free = start(freeIntent);
		// An address without an @ and an empty password get the same toast, and neither is stored,
		// since the later get(0) finds the valid account.
		add(free, "not-an-email", "pw");
		assertEquals("Enter a valid email address and a password.", ShadowToast.getTextOfLatestToast());
		add(free, "ann@example.com", "");
		assertEquals("Enter a valid email address and a password.", ShadowToast.getTextOfLatestToast());
		add(free, "ann@example.com", "pw");
		String stored = Utils.getAccounts(service.prefs()).get(0).password;
		// The stored value differs from the plain password and decrypts back to it; decryptString
		// gives null both for null and for a string that doesn't decrypt.
		assertNotEquals("pw", stored);
		assertEquals("pw", AesCipher.decryptString(stored));
		assertNull(AesCipher.decryptString(null));
		assertNull(AesCipher.decryptString("bm90IGVuY3J5cHRlZA=="));
		free.addAccount(null);
		// With one stored account, the free activity refuses a second.
		assertEquals("The free version holds one account. Upgrade to premium for more.", ShadowToast.getTextOfLatestToast());
		// Lets the device task started by the add finish before the next activity starts.
		await(free);

		AccountManagerActivity premium = start(premiumIntent);
		// The same username is refused as a duplicate even with premium.
		add(premium, "ann@example.com", "pw");
		assertEquals("That account is already stored.", ShadowToast.getTextOfLatestToast());
		// Accounts 2 to 6 bring the stored total to six, which the premium activity accepts; the
		// next attempt is refused.
		for (int i = 2; i <= 5; i++) {
			add(premium, "user" + i + "@example.com", "pw");
		}
		add(premium, "user6@example.com", "pw");
		assertEquals(6, Utils.getAccounts(service.prefs()).size());
		premium.addAccount(null);
		assertEquals("The maximum number of accounts is reached.", ShadowToast.getTextOfLatestToast());
		await(premium);
	}
}
