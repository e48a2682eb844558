package com.galvolin.iphonelocator.database;

import android.content.Context;

import com.galvolin.iphonelocator.d.LocationRecord;

/** The device cache. (Skeleton: written in full by its issue.) */
public class DeviceDatabaseHelper {
	public static DeviceDatabaseHelper getInstance(Context context) {
		return new DeviceDatabaseHelper();
	}

	public void clearDevices() {
	}

	/** Stores one fix of a device. */
	public void addLocation(String deviceId, String deviceName, LocationRecord record) {
	}
}
