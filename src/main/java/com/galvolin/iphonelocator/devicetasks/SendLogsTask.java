package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

/** (Skeleton: written in full by its issue.) */
public class SendLogsTask extends AsyncTask<Void, Void, Void> {
	public SendLogsTask(Context context) {
	}

	public void setDeviceName(String description) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
