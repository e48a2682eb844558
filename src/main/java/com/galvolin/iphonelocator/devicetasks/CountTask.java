package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

/** (Skeleton: written in full by its issue.) */
public class CountTask extends AsyncTask<Void, Integer, Void> {
	public CountTask(Context context, ProgressCallback callback) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
