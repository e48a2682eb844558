package org.lanlenex.model;

/** (Skeleton: written in full by its issue.) */
public abstract class KmlObject extends Feature {
	public void writeContent(KmlWriter writer) throws KmlException {
	}
}
