/*
 * The confirm button of the stop-timer dialog. It clears the flag that AlarmReceiver checks, then
 * cancels the alarm, stops the service and updates the timer panel.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvolin.iphonelocator.services.HelloService;

/**
 * Stops the auto-refresh: the alarm is cancelled and the background service stopped.
 */
class TimerOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    TimerOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared first, so an alarm that is already being delivered returns without
        // locating or arming another alarm.
        activity.isTimerRunning = false;
        if (activity.alarmManager != null) {
            activity.alarmManager.cancel(activity.alarmPendingIntent);
        }
        activity.stopService(new Intent(activity.getApplicationContext(), HelloService.class));
        activity.updateTimerDetails(false, "0", -1);
    }
}
