package com.galvolin.iphonelocator.database;

import android.content.Context;

import com.galvolin.iphonelocator.e.SessionSnapshot;
import com.galvolin.iphonelocator.e.TrackingSession;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** The saved geofences. (Skeleton: written in full by its issue.) */
public class GeofenceDatabaseHelper {
	public static GeofenceDatabaseHelper getInstance(Context context) {
		return new GeofenceDatabaseHelper();
	}

	public boolean deleteGeofence(TrackingSession session) {
		return false;
	}

	public boolean updateGeofenceRadius(SessionSnapshot snapshot) {
		return false;
	}

	public List<TrackingSession> loadGeofences(GoogleMap map) {
		return new ArrayList<TrackingSession>();
	}
}
