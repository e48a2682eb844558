package com.galvolin.iphonelocator.devicetasks;

import android.location.Geocoder;

import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.d.MarkerColor;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.m;

import java.util.List;
import java.util.Map;

/** (Skeleton: written in full by its issue.) */
public class LocateDeviceTask extends AbstractBaseDeviceTask {
	public LocateDeviceTask(String username, String password, ResultListener listener, List<MapMarker> devices) {
		super(username, password, listener, devices);
	}

	public void setGeocoder(Geocoder geocoder) {
	}

	public void setStreetViewEnabled(boolean enabled) {
	}

	public void setPolylineOptionsByDevice(Map<String, PolylineOptions> polylineOptions) {
	}

	public void setPolylines(List<m> polylines) {
	}

	public void setColorCycle(MarkerColor color) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		settings.onTaskCompleted(2);
	}
}
