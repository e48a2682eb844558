/*
 * Two callbacks that background tasks use to report back to the screen that started them.
 */
package com.galvolin.iphonelocator;

/**
 * Receives the results of the background tasks on the UI thread: a finished task's id, and the
 * geofence alarms.
 */
public interface ResultListener {
	void onTaskCompleted(int taskId);

	void onAlarmTriggered(String text, String id);
}
