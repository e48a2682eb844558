/*
 * Handles the result of the billing inventory query and writes it into the main activity's shared
 * state. A successful result sets the premium and geofence flags from the owned items. If either
 * item is owned, it hides the banner and disables interstitials, and if the geofence item is owned
 * it loads saved geofences into the activity's cache once. It rebuilds the options menu when both
 * are owned and ends in applyRefreshSetting, which cancels or arms the refresh alarm from the
 * isDeviceRefreshEnabled and isTimerRunning flags.
 */
package com.galvolin.iphonelocator;

import android.app.AlarmManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.iab.billing.util.IabHelper;
import com.iab.billing.util.IabResult;
import com.iab.billing.util.Inventory;
import com.iab.billing.util.Purchase;
import com.galvolin.iphonelocator.database.GeofenceDatabaseHelper;
import com.galvolin.iphonelocator.e.TrackingSession;
import com.galvolin.iphonelocator.util.Utils;

import java.util.List;

class InventoryFinishedListener implements
        IabHelper.QueryInventoryFinishedListener {

    final MainActivity activity;

    InventoryFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    @Override
    public void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
        Log.d("MainActivity", "onQueryInventoryFinished()");
        if (activity.billingHelper != null) {
            // Pending purchases are finished before the result is checked, so this step also runs
            // when the query failed.
            activity.billingHelper.bulkFinishPurchases();
        }

        // Is it a failure?
        if (result.isFailure()) {
            // On failure the premium and geofence flags keep their earlier values and the refresh
            // alarm is left as it was.
            Log.e("MainActivity", "onQueryInventoryFinished() error: "
                    + result.getMessage());
            Utils.showToast(activity.getResources()
                    .getString(R.string.error_query_inventory),
                    activity.getApplicationContext());
            return;
        }

        activity.isPremium = inventory.hasPurchase("premium_version");
		// The purchase is read only for logging, and it is null when the premium item is not
		// owned.
		Purchase purchase = inventory
				.getPurchase("premium_version");
		if (purchase != null) {
			Log.d("MainActivity", "Purchase values: "
					+ ((Integer) purchase.getPurchaseState()).toString());
		} else {
			Log.d("MainActivity", "Hasn't been purchased: null");
		}
        // Runs after isPremium is updated but before isGeofenceEnabled is, so it sees the new
        // premium flag and the previous geofence flag.
        activity.restoreAccounts();

        if (activity.isPremium) {
            if (activity.adView != null) {
                // INVISIBLE hides the banner but keeps its space in the layout.
                activity.adView.setVisibility(View.INVISIBLE);
            }
            activity.interstitialAdManager.setDisabled(true);
            Log.d("MainActivity", "onQueryInventoryFinished: This is a premium user");
        } 
		// Premium and geofence are checked separately. Either one alone hides the banner and calls
		// setDisabled(true).
		activity.isGeofenceEnabled = inventory
				.hasPurchase("geofence_version");
		activity.showToast("Premium: " + activity.isPremium + " Geofence: "
				+ activity.isGeofenceEnabled);
		if (activity.isGeofenceEnabled) {
			if (activity.adView != null) {
				activity.adView.setVisibility(View.INVISIBLE);
			}
			activity.interstitialAdManager.setDisabled(true);
			Log.d("MainActivity", "onQueryInventoryFinished: This is geofence user");
			// areGeofencesLoaded is set after the first load, so geofences go into geofenceCache only
			// once here, keyed by label. A later session with the same label replaces the earlier
			// one.
			if (!activity.areGeofencesLoaded) {
				List<TrackingSession> mapData;
				mapData = GeofenceDatabaseHelper.getInstance(
						activity.getApplicationContext()).loadGeofences(
						activity.googleMap);
				for (TrackingSession session : mapData) {
					Log.d("MainActivity",
							"Adding geofence: " + session.getLabel());
					activity.geofenceCache.put(session.getLabel(), session);
				}
				activity.areGeofencesLoaded = true;
			}
		}

		// The menu is rebuilt only when both items are owned.
		if (activity.isGeofenceEnabled && activity.isPremium) {
			activity.invalidateOptionsMenu();
		}
		// Called last, so the default refresh interval can depend on the isPremium value just set.
		applyRefreshSetting();
	}

	/** Stops or arms the refresh alarm as the refresh setting says; also run when it changes. */
	void applyRefreshSetting() {
		if (!activity.isDeviceRefreshEnabled) {
			if (activity.alarmManager != null) {
				// Cancelling needs the same PendingIntent that armed the alarm.
				activity.alarmManager.cancel(activity.alarmPendingIntent);
			}
			// Clearing the flag lets the next call with refresh enabled arm the alarm again.
			activity.isTimerRunning = false;
		} else {
			// When the timer is already running nothing is rearmed, so repeated inventory queries
			// do not reset the schedule.
			if (!activity.isTimerRunning) {
				activity.timerMinutes = activity.preferences.getInt("refreshTime", 30);
				activity.isTimerRunning = true;
				// A stored refreshTime applies to every user and only the default differs: with
				// nothing stored, a premium user gets 10 minutes and other users get 30.
				if (activity.isPremium) {
					activity.timerMinutes = activity.preferences.getInt("refreshTime",
							10);
				}
				// From KitKat on, the alarm fires once, within 1000 ms of now. Before KitKat it
				// repeats every timerMinutes; for example, 30 minutes gives 1,800,000 ms.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					activity.alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis(), 1000, activity.alarmPendingIntent);
				} else {
					activity.alarmManager.setRepeating(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime(), activity.timerMinutes * 60000,
							activity.alarmPendingIntent);
				}
				activity.updateTimerDetails(activity.isTimerRunning,
						Integer.toString(activity.timerMinutes), -1);
			}
		}
	}
}
