package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvolin.iphonelocator.d.MapMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.m;

import java.util.List;

/** (Skeleton: written in full by its issue.) */
public class MapMarkerTask extends AsyncTask<Void, Void, Void> {
	public MapMarkerTask(Context context) {
	}

	public void setMap(GoogleMap map) {
	}

	public void setDeviceMarkers(List<MapMarker> devices) {
	}

	public void setMapMarkers(List<m> polylines) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
