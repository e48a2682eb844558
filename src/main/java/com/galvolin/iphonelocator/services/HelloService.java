/*
 * Runs start requests on a background HandlerThread created in onCreate. Each onStartCommand posts
 * a message to DelayHandler whose what field is the start id, and onDestroy quits the thread's
 * looper. Returning START_STICKY asks the system to recreate the service after its process is
 * killed.
 */
package com.galvolin.iphonelocator.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * Keeps the app's process alive for the refresh alarm while it runs in the background. Each start
 * is handed to DelayHandler on the service's own thread.
 */
public class HelloService extends Service {
	private HandlerThread thread;
	private DelayHandler handler;

	@Override
	public void onCreate() {
		thread = new HandlerThread("HelloService");
		thread.start();
		handler = new DelayHandler(this, thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.sendMessage(handler.obtainMessage(startId));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		thread.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
