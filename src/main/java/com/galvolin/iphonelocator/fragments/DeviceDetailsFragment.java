/*
 * Holds the details of one selected device. The name, location, account credentials and partition
 * are plain fields that callers set and read. Duration and distance are stored as well and also
 * written straight into the inflated layout.
 */
package com.galvolin.iphonelocator.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.galvolin.iphonelocator.R;

public class DeviceDetailsFragment extends Fragment {
	/**
	 * Text fields default to empty strings rather than null.
	 */
	private String name = "";
	private String duration = "";
	private String distance = "";
	private String partition = "";
	private String username = "";
	private String password = "";
	/**
	 * Null until setLocation is called.
	 */
	private LatLng location;

	public LatLng getLocation() {
		return this.location;
	}

	public void setLocation(LatLng loc) {
		this.location = loc;
	}

	/**
	 * The field is stored first; the view lookup then needs onCreateView to have run, because
	 * getView() returns null before that.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
		TextView durationView = (TextView)getView().findViewById(R.id.device_duration);
		if (durationView != null) {
			durationView.setText(duration);
		}
	}
	
	/**
	 * The same ordering rule as setDuration applies.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
		TextView distanceView = (TextView)getView().findViewById(R.id.device_distance);
		if (distanceView != null) {
			distanceView.setText(distance);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_details_fragment, container, false);
    }

	public void resetNotes(String s) {
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}
}
