package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.e.SessionSnapshot;
import com.galvolin.iphonelocator.e.TrackingSession;

import java.util.List;
import java.util.Map;

/** (Skeleton: written in full by its issue.) */
public class GeofenceStatusTask extends AsyncTask<Void, Void, Void> {
	public GeofenceStatusTask(List<MapMarker> devices, Map<String, TrackingSession> geofences, Context context) {
	}

	public void setListener(ResultListener listener) {
	}

	public void setGeofence(SessionSnapshot geofence) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
