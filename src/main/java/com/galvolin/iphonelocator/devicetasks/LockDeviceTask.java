/*
 * Remote-lock command built on DeviceCommandTask. getDeviceId accepts only a pair whose name is
 * non-empty and whose value is exactly four digits. buildBody sends that value as the passcode,
 * with the lock text and email updates turned on.
 */
package com.galvolin.iphonelocator.devicetasks;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.ResultListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locks a device. The argument pairs the device id (name) with the 4-digit code (value); any
 * other code is refused before a request is made.
 */
public class LockDeviceTask extends DeviceCommandTask {
	public LockDeviceTask(String username, String password, ResultListener listener) {
		super(username, password, listener);
	}

	@Override
	String getAction() {
		return "remoteLock";
	}

	@Override
	String getDeviceId(Object argument) {
		if (argument instanceof BasicNameValuePair) {
			BasicNameValuePair pair = (BasicNameValuePair) argument;
			// matches tests the whole string, so 1234 passes while 123, 12345 and 12a4 are
			// refused.
			if (pair.getName() != null && !pair.getName().isEmpty() && pair.getValue() != null && pair.getValue().matches("[0-9]{4}")) {
				return pair.getName();
			}
		}
		return null;
	}

	@Override
	JSONObject buildBody(String deviceId, Object argument) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("device", deviceId);
		// The cast holds because only a pair gets past getDeviceId.
		body.put("passcode", ((BasicNameValuePair) argument).getValue());
		// Without a live context the lock text is sent empty.
		body.put("text", contextRef != null && contextRef.get() != null ? contextRef.get().getResources().getString(R.string.lock_text) : "");
		body.put("emailUpdates", true);
		return body;
	}

	@Override
	int getSuccessMessage() {
		return R.string.toast_lock_sent;
	}

	@Override
	int getFailureMessage() {
		return R.string.toast_lock_failed;
	}
}
