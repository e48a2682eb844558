/*
 * Writes the timer texts into their own views in the inflated layout: the start/stop label, the
 * refresh interval and the device count. Every method needs the view to exist first.
 */
package com.galvolin.iphonelocator.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.iphonelocator.R;

public class TimerFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timer_fragment, container, false);
    }
	
	public void showStartStopState(boolean enabled) {
		TextView stopStartView = (TextView)getView().findViewById(R.id.start_stop_timer_text);
		if (stopStartView != null) {
			// true shows the stop-refresh string, false the start-refresh string.
			if (enabled) {
				stopStartView.setText(getResources().getString(R.string.stop_refresh));
			} else {
				stopStartView.setText(getResources().getString(R.string.start_refresh));
			}
		}
	}
	
	public void showRefreshTime(String refreshTime) {
		TextView rateTextView = (TextView)getView().findViewById(R.id.timer_time);
		if (rateTextView != null) {
			// Example: refreshTime "30" gives the refresh label, then ": 30 ", then the postfix
			// string.
			rateTextView.setText(getResources().getString(R.string.refresh) + ": " + refreshTime + " " + getResources().getString(R.string.toast_starting_refresh_postfix));
		}
	}
	
	public void showDeviceCount(String deviceCount) {
		TextView deviceCountTextView = (TextView)getView().findViewById(R.id.device_count);
		if (deviceCountTextView != null) {
			// deviceCount is appended as given, with no separator after the label.
			deviceCountTextView.setText(getResources().getString(R.string.device_count_label) + deviceCount);
		}
	}
}
