/*
 * Handles a choice in the refresh interval dialog: it turns the timer on, saves the chosen minutes
 * as refreshTime, starts the background service and arms the refresh alarm.
 */
package com.galvolin.iphonelocator;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.galvolin.iphonelocator.services.HelloService;
import com.galvolin.iphonelocator.util.Utils;

class RefreshIntervalListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RefreshIntervalListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.isTimerRunning = true;
        Utils.showToast(
                activity.getResources().getString(
                        R.string.toast_starting_refresh_prefix)
                        + MainActivity.timerIntervalOptions[which].toString()
                        + activity.getResources().getString(
                                R.string.toast_starting_refresh_postfix),
                activity);
        // The index which selects an entry of timerIntervalOptions, and that entry must be a
        // decimal string or parseInt throws NumberFormatException; for example, "15" gives 15
        // minutes and an interval of 900000 ms.
        activity.timerMinutes = Integer
                .parseInt(MainActivity.timerIntervalOptions[which].toString());
        int interval = activity.timerMinutes * 60000;
        // commit writes synchronously, so later reads of refreshTime, such as the one in
        // applyRefreshSetting, see this choice.
        activity.preferences.edit().putInt("refreshTime", activity.timerMinutes).commit();
        activity.updateTimerDetails(activity.isTimerRunning,
                MainActivity.timerIntervalOptions[which].toString(), -1);
        activity.startService(new Intent(activity.getApplicationContext(), HelloService.class));
        activity.hideTimerDetails();
        // interval is used only before KitKat; from KitKat on, the alarm fires once, within 1000
        // ms of now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(), 1000, activity.alarmPendingIntent);
        } else {
            activity.alarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), interval,
                    activity.alarmPendingIntent);
        }
    }
}
