package org.lanlenex.model;

/** (Skeleton: written in full by its issue.) */
public abstract class Geometry extends Feature {
}
