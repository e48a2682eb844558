package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

/** (Skeleton: written in full by its issue.) */
public class ExportTask extends AsyncTask<Void, Void, Void> {
	public ExportTask(Context context) {
	}

	public void setCsvFormat(boolean csv) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
