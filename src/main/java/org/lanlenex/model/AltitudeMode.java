package org.lanlenex.model;

/** (Skeleton: written in full by its issue.) */
public enum AltitudeMode {
	clampToGround
}
