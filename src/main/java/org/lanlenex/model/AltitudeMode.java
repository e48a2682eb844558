/*
 * Three constants, declared in lower camel case instead of Java's usual upper case.
 */
package org.lanlenex.model;

/**
 * How an altitude is read; the names are written as they are.
 */
public enum AltitudeMode {
  clampToGround, relativeToGround, absolute
}
