/*
 * Lists the eight value types a SimpleField may declare.
 */
package org.lanlenex.model;

/**
 * The types of a SimpleField. Names that are Java keywords carry a leading underscore, which
 * Feature.enumName drops when the type is written.
 */
public enum FieldType {
  string, _int, uint, _short, ushort, _float, _double, bool
}
