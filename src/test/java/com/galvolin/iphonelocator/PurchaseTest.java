/*
 * Checks in-app purchase and ads around MainActivity using IabHelper's owned-product registry:
 * markOwned before start makes a product count as bought, and clearOwned after each test resets
 * it. purchaseDialog presses the buy item and returns the latest dialog, whose entries are the
 * products not yet owned. InterstitialAdManager is driven directly with its own banner to check
 * how often it hides the banner and that disabling stops it.
 */
package com.galvolin.iphonelocator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.galvolin.iphonelocator.ads.InterstitialAdManager;
import com.google.android.gms.ads.AdView;
import com.iab.billing.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Purchase of the upgrades and the ads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void clearPurchases() {
		IabHelper.clearOwned();
	}

	private static AlertDialog purchaseDialog(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.buy_button_action);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aPurchaseEndsUnpaidAndTheAppStaysFree() {
		final MainActivity activity = MainScreenTest.start();
		final AlertDialog dialog = purchaseDialog(activity);
		assertEquals(2, dialog.getListView().getCount());
		// An unowned product ends in the billing-problem toast, leaving premium off, the banner
		// visible and loading saved data refused.
		shadowOf(dialog).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.toast_billing_problem)));
		assertFalse(activity.isPremium);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		activity.loadData(null);
		assertEquals(activity.getString(R.string.toast_load_needs_premium_problem), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedUpgradesUnlockAndHideTheAds() {
		IabHelper.markOwned("premium_version");
		MainActivity activity = MainScreenTest.start();
		assertTrue(activity.isPremium);
		assertEquals(View.INVISIBLE, activity.adView.getVisibility());
		AlertDialog dialog = purchaseDialog(activity);
		// With premium owned only Geofence remains on offer.
		assertEquals(1, dialog.getListView().getCount());
		assertEquals("Geofence", dialog.getListView().getAdapter().getItem(0));

		// the store reports the chosen product as paid: the flag is set at once
		IabHelper.markOwned("geofence_version");
		// Marking geofence owned before the click makes the purchase succeed; afterwards the buy
		// item is gone and the drawer's purchase entry only thanks the user.
		shadowOf(dialog).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isGeofenceEnabled);
		assertNull(MainScreenTest.menu(activity).findItem(R.id.buy_button_action));
		shadowOf(activity.drawerList).performItemClick(1);
		assertEquals(activity.getString(R.string.toast_thank_you), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interstitialRhythmAndDisabling() {
		final MainActivity activity = MainScreenTest.start();
		final AdView banner = new AdView(activity);
		final InterstitialAdManager ads = new InterstitialAdManager(activity, banner);
		// Calls 0 through 7 leave the banner visible, call 8 hides it for the interstitial, and
		// call 9 shows it again.
		ads.showInterstitial();
		assertEquals("call 0 shows the banner", View.VISIBLE, banner.getVisibility());
		for (int call = 1; call < 8; call++) {
			ads.showInterstitial();
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
		ads.showInterstitial();
		assertEquals("call 8 hides it for the interstitial", View.INVISIBLE, banner.getVisibility());
		ads.showInterstitial();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Once disabled, calls 10 through 16 never hide the banner.
		ads.setDisabled(true);
		for (int call = 10; call < 17; call++) {
			ads.showInterstitial();
		}
		assertEquals("a disabled manager leaves the banner alone", View.VISIBLE, banner.getVisibility());
	}
}
