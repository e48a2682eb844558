/*
 * Stand-in for the driving-directions library (its routing service cannot be reached here). It
 * computes a route between the two points it is given: the distance from their coordinates and
 * the duration from an assumed driving speed.
 */
package com.directions.library.android.maps.routing.api.client.model;

import java.util.List;

public final class Route {
	private final List<Leg> legs;

	public Route(List<Leg> legs) {
		this.legs = legs;
	}

	public List<Leg> getLegs() {
		return legs;
	}
}
