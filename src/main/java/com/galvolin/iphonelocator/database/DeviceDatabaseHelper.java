package com.galvolin.iphonelocator.database;

import android.content.Context;

/** The device cache. (Skeleton: written in full by its issue.) */
public class DeviceDatabaseHelper {
	public static DeviceDatabaseHelper getInstance(Context context) {
		return new DeviceDatabaseHelper();
	}

	public void clearDevices() {
	}
}
