/*
 * Refreshes the device locations each time its alarm fires, as long as MainActivity's timer flag
 * is set. It reads the alarm manager, the pending intent and the interval from that activity.
 */
package com.galvolin.iphonelocator;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Each refresh alarm locates the devices again while the timer runs. On API 19 and above an alarm
 * fires once, so the next one is armed timerMinutes later.
 */
class AlarmReceiver extends BroadcastReceiver {
    final MainActivity activity;

    AlarmReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A late alarm that arrives after the timer was stopped neither locates nor arms another
        // alarm, so the chain of alarms ends here.
        if (!activity.isTimerRunning) {
            return;
        }
        activity.locateDevices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The next alarm may fire up to one second after its start time; for example, 5
            // minutes gives a start of now plus 300000 ms.
            activity.alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + activity.timerMinutes * 60000L, 1000,
                    activity.alarmPendingIntent);
        }
    }
}
