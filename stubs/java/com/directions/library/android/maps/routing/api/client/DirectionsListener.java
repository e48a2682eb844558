/*
 * Stand-in for the driving-directions library (its routing service cannot be reached here). It
 * computes a route between the two points it is given: the distance from their coordinates and
 * the duration from an assumed driving speed.
 */
package com.directions.library.android.maps.routing.api.client;

import com.directions.library.android.maps.routing.api.client.model.Route;

import java.util.List;

public interface DirectionsListener {
	void onDirectionsReady(List<Route> directions, boolean addPolyline);
}
