package org.lanlenex.model;

/**
 * The geometry of a Placemark, written inside it after the Placemark's content. Each subclass
 * writes its own element.
 */
public abstract class Geometry extends Feature {
}
