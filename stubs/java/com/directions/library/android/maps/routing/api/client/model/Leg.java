/*
 * Stand-in for the driving-directions library (its routing service cannot be reached here). It
 * computes a route between the two points it is given: the distance from their coordinates and
 * the duration from an assumed driving speed.
 */
package com.directions.library.android.maps.routing.api.client.model;

import com.google.android.gms.maps.model.LatLng;

public final class Leg {
	private final LatLng start;
	private final LatLng end;
	private final int distance;
	private final int duration;

	/** distance in meters, duration in seconds. */
	public Leg(LatLng start, LatLng end, int distance, int duration) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.duration = duration;
	}

	public LatLng getStart() {
		return start;
	}

	public LatLng getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
