/*
 * Shows a geofence's radius and id in its own inflated layout; the id text view also serves as
 * storage, and getGeofenceId reads it back.
 */
package com.galvolin.iphonelocator.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.iphonelocator.R;

import java.text.DecimalFormat;

public class GeofenceDetailsFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.geofence_details_fragment, container, false);
    }
	
	/**
	 * The label is chosen by inMiles: true means miles, false means meters. The number is not
	 * converted, only labelled.
	 */
	public void showRadius(double radius, boolean inMiles) {
		// getView() is null until onCreateView has run, so call this only after the view exists;
		// the same holds for both id methods.
		TextView radiusTextView = (TextView)getView().findViewById(R.id.geofence_radius);
		if (radiusTextView != null) {
			// The pattern gives three to four decimals: 1.5 shows as 1.500 and 2.34567 as 2.3457.
			DecimalFormat three = new DecimalFormat("0.000#");
			if (inMiles) {
				radiusTextView.setText(getResources().getString(R.string.geofence_radius_label) + three.format(radius) + " " + getResources().getString(R.string.miles));
			} else {
				radiusTextView.setText(getResources().getString(R.string.geofence_radius_label) + three.format(radius) + " " + getResources().getString(R.string.meters));
			}
		}
	}

	public void setGeofenceId(String geofenceId) {
    	TextView geofenceView = (TextView)getView().findViewById(R.id.geofence_id);
		if (geofenceView != null) {
			geofenceView.setText(geofenceId);
		}
	}

	/**
	 * Returns whatever text setGeofenceId last put in the view, or the view's initial text if it
	 * was never set.
	 */
	public String getGeofenceId() {
    	TextView geofenceView = (TextView)getView().findViewById(R.id.geofence_id);
		String id = "";
		if (id != null) {
			id = geofenceView.getText().toString();
		}
		
		return id;
	}
}
