/*
 * Called by the billing helper when a purchase flow ends. It updates MainActivity's purchase
 * flags, the ads and the options menu.
 */
package com.galvolin.iphonelocator;

import android.util.Log;
import android.view.View;

import com.galvolin.iphonelocator.util.Utils;
import com.iab.billing.util.IabHelper;
import com.iab.billing.util.IabResult;
import com.iab.billing.util.Purchase;

/**
 * Applies the result of a purchase flow: a bought product unlocks its features and hides the ads;
 * a failed or unpaid flow changes nothing.
 */
class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

    final MainActivity activity;

    PurchaseFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("MainActivity", "Purchase finished: " + result);
        // A null purchase is treated as a failure even when the result reports success. The toast
        // adds the helper's message after the localized problem text.
        if (result.isFailure() || purchase == null) {
            Utils.showToast(activity.getResources().getString(R.string.toast_billing_problem)
                    + result.getMessage(), activity.getApplicationContext());
            return;
        }
        // Any other SKU sets no flag, yet the steps below still hide the ads and turn off
        // interstitials.
        if ("premium_version".equals(purchase.getSku())) {
            activity.isPremium = true;
        } else if ("geofence_version".equals(purchase.getSku())) {
            activity.isGeofenceEnabled = true;
        }
        if (activity.adView != null) {
            activity.adView.setVisibility(View.INVISIBLE);
        }
        activity.interstitialAdManager.setDisabled(true);
        // Asks the activity to build its options menu again, so the menu is created with the new
        // flags.
        activity.invalidateOptionsMenu();
    }
}
