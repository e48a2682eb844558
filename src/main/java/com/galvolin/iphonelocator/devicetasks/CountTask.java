/*
 * Goes through the stored accounts on a background thread. For each one it sends initClient to the
 * account's partition host and adds the length of the reply's content array to a running total.
 * The total travels through onProgressUpdate as a "count" pair to the ProgressCallback on the UI
 * thread.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the devices of every stored account at the service for the timer panel. Each running
 * total goes to onProgress; the end is reported as task 3, which does not restart the count. It
 * runs quietly: a failed account only leaves its devices out of the total.
 */
public class CountTask extends AbstractBaseDeviceTask {
	private final transient ProgressCallback callback;

	public CountTask(Context context, ProgressCallback callback) {
		this.callback = callback;
		setContext(context);
		setShowToasts(false);
	}

	@Override
	protected Object doInBackground(Object... params) {
		int deviceCount = 0;
		for (AccountEntry account : Utils.getAccounts(PreferenceManager.getDefaultSharedPreferences(contextRef.get()))) {
			// These base-task fields are overwritten for each account, so each pass of the loop
			// sees only the current account's values.
			username = account.username;
			password = AesCipher.decryptString(account.password);
			partition = AesCipher.decryptString(account.partition);
			// decryptString also returns null for a partition it cannot decrypt, so that case goes
			// through retrievePartition as well.
			if (partition == null && !retrievePartition()) {
				continue;
			}
			HttpResponse response = sendPost("https://" + partition + "/fmipservice/device/" + username + "/initClient", AccountDeviceTask.CLIENT_CONTEXT);
			if (response == null || response.getStatusLine().getStatusCode() != 200) {
				continue;
			}
			JSONObject json = parseResponse(response);
			JSONArray content = json == null ? null : json.optJSONArray("content");
			if (content != null) {
				deviceCount += content.length();
				// An update is published only when content exists, and the values add up: accounts
				// with 2 and 3 devices publish 2 and then 5.
				publishProgress(new String[]{"count", Integer.toString(deviceCount)});
			}
		}
		Log.d("CountTask", "Devices counted: " + deviceCount);
		return deviceCount;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Progress arrays of any other shape are left to the base class.
		if (progress.length == 2 && "count".equals(progress[0])) {
			callback.onProgress(Integer.parseInt(progress[1]));
		} else {
			super.onProgressUpdate(progress);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The count itself is not passed here; the callback already received it in the last
		// onProgress call.
		callback.onTaskCompleted(3);
	}
}
