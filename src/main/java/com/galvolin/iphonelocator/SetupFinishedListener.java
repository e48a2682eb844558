package com.galvolin.iphonelocator;

import android.util.Log;

import com.iab.billing.util.IabHelper;
import com.iab.billing.util.IabResult;
import com.galvolin.iphonelocator.util.Utils;

/**
 * Once billing setup succeeds, this starts the inventory query that billingCheckListener handles.
 */
class SetupFinishedListener implements
        IabHelper.OnIabSetupFinishedListener {

    final MainActivity activity;

    SetupFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

		/**
		 * Called when setup finishes after creating the billing helper instance
		 *
		 * @param result
		 */
		@Override
		public void onIabSetupFinished(IabResult result) {
			Log.d("MainActivity", "Setup finished.");

            // On failure, isBillingReady is left unchanged and no query is made.
            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                Log.d("MainActivity", "Problem setting up in-app billing: " + result);
                Utils.showToast(
                        activity.getResources().getString(
                                R.string.toast_billing_problem) + result,
                        activity.getApplicationContext());
                return;
            }

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            activity.isBillingReady = true;
            Log.d("MainActivity", "Setup successful. Querying inventory.");
            // The exception is only logged. In that case isBillingReady stays true even though no
            // inventory result will arrive.
            try {
				activity.billingHelper.queryInventoryAsync(false, activity.billingCheckListener);
            } catch (IllegalStateException e) {
                Log.e("MainActivity", "StartSetup failed: ", e);
            }
        }
    }
