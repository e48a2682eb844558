/*
 * Stand-in for Google Play services maps (a renderer backed by the Play services app, which cannot
 * run here). It only keeps what the app adds, so that the app runs and a run can read the map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The fragment that shows the map: here a plain area in the colour of land. */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		return view;
	}

	public GoogleMap getMap() {
		// Never null here; the real getMap gives null until the map is ready.
		return map;
	}
}
