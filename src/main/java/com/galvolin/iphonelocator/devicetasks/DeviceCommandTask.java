/*
 * Shared flow of the one-shot device commands: doInBackground checks the argument through
 * getDeviceId, looks up the partition only when none is held, then posts the subclass's body to
 * the action's URL and returns TRUE only for a 200 reply. onPostExecute turns that result into the
 * subclass's success or failure string, shows it as a long toast if the context still exists, and
 * always reports 3 to the listener. Subclasses supply getAction, buildBody and both messages, and
 * may override getDeviceId to accept another argument type.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galvolin.iphonelocator.ResultListener;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one command (sound, message, lock) for one device to the account's partition, then shows
 * whether the service took it. The argument and the body come from the subclass.
 */
abstract class DeviceCommandTask extends AbstractBaseDeviceTask {

	DeviceCommandTask(String username, String password, ResultListener listener) {
		// The fourth argument is the device list that LocateDeviceTask fills; a command adds no
		// markers, so it passes null.
		super(username, password, listener, null);
	}

	/** The last part of the request path, e.g. "playSound". */
	abstract String getAction();

	/**
	 * The device id taken from the task's argument, or null if the argument is unusable. Sound
	 * and message take the id itself.
	 */
	String getDeviceId(Object argument) {
		// A blank string is refused here just like a non-string, so "" never reaches a request.
		return argument instanceof String && !((String) argument).isEmpty() ? (String) argument : null;
	}

	/** The request body for the device; the argument is the one getDeviceId accepted. */
	abstract JSONObject buildBody(String deviceId, Object argument) throws JSONException;

	/** The string shown when the service took the command. */
	abstract int getSuccessMessage();

	/** The string shown when it did not. */
	abstract int getFailureMessage();

	@Override
	protected Object doInBackground(Object... params) {
		String deviceId = params != null && params.length > 0 ? getDeviceId(params[0]) : null;
		if (deviceId == null) {
			publishProgress(new String[]{"-5"});
			return Boolean.FALSE;
		}
		// The lookup runs only when no partition is held, and the one found is not stored for
		// later runs.
		if ((partition == null || partition.isEmpty()) && !retrievePartition()) {
			publishProgress(new String[]{"-3"});
			return Boolean.FALSE;
		}
		try {
			String url = "https://" + partition + "/fmipservice/device/" + username + "/" + getAction();
			Log.d("DeviceCommandTask", "Sending " + getAction() + " for " + deviceId);
			// params[0] is passed on unchanged so buildBody can read more than the id, such as the
			// lock code.
			HttpResponse response = sendPost(url, buildBody(deviceId, params[0]).toString());
			// sendPost has already published the code of a failed request
			return Boolean.valueOf(response != null && response.getStatusLine() != null
					&& response.getStatusLine().getStatusCode() == 200);
		} catch (JSONException e) {
			publishProgress(new String[]{"-2"});
			Log.e("DeviceCommandTask", "doInBackground: ", e);
		}
		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Context context = contextRef != null ? contextRef.get() : null;
		if (context != null) {
			// Any result other than Boolean.TRUE, including null, picks the failure message.
			int message = Boolean.TRUE.equals(result) ? getSuccessMessage() : getFailureMessage();
			Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_LONG).show();
		}
		if (resultListener != null) {
			resultListener.onTaskCompleted(3);
		}
	}
}
