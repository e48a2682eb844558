/*
 * Play-sound command: it keeps the base getDeviceId, so the argument must be a non-empty id
 * string, and it sends that id with a subject line.
 */
package com.galvolin.iphonelocator.devicetasks;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a sound on the device whose id is the task's argument.
 */
public class PlaySoundTask extends DeviceCommandTask {
	public PlaySoundTask(String username, String password, ResultListener listener) {
		super(username, password, listener);
	}

	@Override
	String getAction() {
		return "playSound";
	}

	@Override
	JSONObject buildBody(String deviceId, Object argument) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("device", deviceId);
		// Falls back to Alert when the context is gone.
		body.put("subject", contextRef != null && contextRef.get() != null ? contextRef.get().getResources().getString(R.string.sound_subject) : "Alert");
		return body;
	}

	@Override
	int getSuccessMessage() {
		return R.string.toast_sound_sent;
	}

	@Override
	int getFailureMessage() {
		return R.string.toast_sound_failed;
	}
}
