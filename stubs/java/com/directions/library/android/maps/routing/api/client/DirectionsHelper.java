/*
 * Stand-in for the driving-directions library (its routing service cannot be reached here). It
 * computes a route between the two points it is given: the distance from their coordinates and
 * the duration from an assumed driving speed.
 */
package com.directions.library.android.maps.routing.api.client;

import android.location.Location;

import com.directions.library.android.maps.routing.api.client.model.Leg;
import com.directions.library.android.maps.routing.api.client.model.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Collections;

public final class DirectionsHelper {
	/** Assumed average driving speed: 50 km/h. */
	static final double DRIVING_METERS_PER_SECOND = 50000.0 / 3600.0;

	/** Computes the route from start to end and hands it to the listener. */
	public static void requestDirections(DirectionsListener listener, LatLng start, LatLng end,
			String mode, boolean addPolyline) {
		final float[] result = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result);
		final int distance = Math.round(result[0]);
		final int duration = (int) Math.round(distance / DRIVING_METERS_PER_SECOND);
		final Route route = new Route(Collections.singletonList(new Leg(start, end, distance, duration)));
		listener.onDirectionsReady(Collections.singletonList(route), addPolyline);
	}

	/** Draws the route's legs on the map as one line. */
	public static void drawRoute(Route route, GoogleMap map) {
		final PolylineOptions options = new PolylineOptions().color(0xFF0000FF);
		for (final Leg leg : route.getLegs()) {
			options.add(leg.getStart()).add(leg.getEnd());
		}
		map.addPolyline(options);
	}
}
