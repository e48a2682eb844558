/*
 * Clears cached devices on a background thread, then reports completion to the ResultListener on
 * the UI thread with the value 1.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.database.DeviceDatabaseHelper;

public class ClearCacheTask extends AsyncTask<Void, Void, Void> {
	
	private final transient ResultListener callback;
	private final transient DeviceDatabaseHelper cache;
	
	public ClearCacheTask(Context context, ResultListener resultListener) {
		this.callback = resultListener;
		// The database helper is obtained at construction on the calling thread, so only
		// clearDevices runs in the background.
		this.cache = DeviceDatabaseHelper.getInstance(context);
	}
	
	@Override
	protected Void doInBackground(Void... params) {	
		cache.clearDevices();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		callback.onTaskCompleted(1);
		super.onPostExecute(result);
	}
}
