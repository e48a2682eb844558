/*
 * Keeps MainActivity's cached settings flags in step with the settings screen. Each known key
 * stores its new value in the matching flag and, where the map or the background service depends
 * on it, applies the value at once. A key that is not listed changes nothing.
 */
package com.galvolin.iphonelocator;

import android.content.Intent;
import android.content.SharedPreferences;

import com.galvolin.iphonelocator.services.HelloService;
import com.google.android.gms.maps.GoogleMap;

/**
 * Applies a changed preference at once, as onCreate applies the stored ones.
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainActivity activity;

    PreferenceChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("map_hybrid_enabled".equals(key)) {
            activity.isHybridMap = prefs.getBoolean(key, false);
            // googleMap is used here without a null check, so the map must already exist when any
            // map setting changes.
            activity.googleMap.setMapType(activity.isHybridMap ? GoogleMap.MAP_TYPE_HYBRID
                    : GoogleMap.MAP_TYPE_NORMAL);
        } else if ("map_display_android_location".equals(key)) {
            activity.displayAndroidLocation = prefs.getBoolean(key, false);
            activity.googleMap.setMyLocationEnabled(activity.displayAndroidLocation);
        } else if ("map_history_enabled".equals(key)) {
            activity.isHistoryEnabled = prefs.getBoolean(key, true);
            // Turning history off removes the markers already drawn. Turning it back on draws
            // nothing in this branch.
            if (!activity.isHistoryEnabled) {
                activity.clearAllMarkers();
            }
        } else if ("ui_device_actions_enabled".equals(key)) {
            activity.isDeviceActionsEnabled = prefs.getBoolean(key, true);
        } else if ("map_traffic_enabled".equals(key)) {
            activity.isTrafficEnabled = prefs.getBoolean(key, true);
            activity.googleMap.setTrafficEnabled(activity.isTrafficEnabled);
        } else if ("ui_device_refresh_enabled".equals(key)) {
            activity.isDeviceRefreshEnabled = prefs.getBoolean(key, true);
            // The background service follows the switch at once: it is started when the setting is
            // enabled and stopped when it is disabled.
            final Intent intent = new Intent(activity, HelloService.class);
            if (activity.isDeviceRefreshEnabled) {
                activity.startService(intent);
            } else {
                activity.stopService(intent);
            }
            // This runs after the flag is stored, so anything it reads from the activity sees the
            // new value.
            new InventoryFinishedListener(activity).applyRefreshSetting();
        } else if ("map_metric_miles_enabled".equals(key)) {
            // Only the flag changes here; this branch redraws nothing on screen.
            activity.isMetricMiles = prefs.getBoolean(key, true);
        } else if ("map_display_accuracy_radius".equals(key)) {
            activity.isAccuracyRadiusShown = prefs.getBoolean(key, true);
            // The markers are rebuilt after the flag is set, so they are built with the new value.
            activity.updateDeviceMarkers();
        }
    }
}
