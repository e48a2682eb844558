package org.lanlenex.model;

/** (Skeleton: written in full by its issue.) */
public class Change extends Feature {
	@Override
	public void write(KmlWriter writer) {
	}
}
