package com.galvolin.iphonelocator.devicetasks;

import com.galvolin.iphonelocator.ResultListener;

/** (Skeleton: written in full by its issue.) */
public class PlaySoundTask extends AbstractBaseDeviceTask {
	public PlaySoundTask(String username, String password, ResultListener listener) {
		super(username, password, listener, null);
	}

	public void setSubject(String subject) {
	}

	public void setMessageText(String text) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}
}
