/*
 * Supplies DeviceCommandTask with the sendMessage action, a JSON body and the two toast ids for
 * success and failure. The subject and text are set on the task before it runs and are read when
 * buildBody is called.
 */
package com.galvolin.iphonelocator.devicetasks;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a message on the device whose id is the task's argument, with a sound.
 */
public class SendMessageTask extends DeviceCommandTask {
	private String subject = "";
	private String messageText = "";

	public SendMessageTask(String username, String password, ResultListener listener) {
		super(username, password, listener);
	}

	public void setSubject(String subject) {
		// Null becomes an empty string, so the body always carries the key with a string value.
		this.subject = subject != null ? subject : "";
	}

	public void setMessageText(String text) {
		this.messageText = text != null ? text : "";
	}

	@Override
	String getAction() {
		return "sendMessage";
	}

	@Override
	JSONObject buildBody(String deviceId, Object argument) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("device", deviceId);
		body.put("subject", subject);
		body.put("text", messageText);
		body.put("sound", true);
		body.put("userText", true);
		return body;
	}

	@Override
	int getSuccessMessage() {
		return R.string.toast_message_sent;
	}

	@Override
	int getFailureMessage() {
		return R.string.toast_message_failed;
	}
}
