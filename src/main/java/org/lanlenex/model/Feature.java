/*
 * Base type for KML elements. Subclasses implement write and can call buildIdAttributes for their
 * opening tag; two static helpers format boolean and enum values.
 */
package org.lanlenex.model;

import java.util.UUID;

public abstract class Feature {

  private String id;
  private String targetId;

  public abstract void write(KmlWriter writer) throws KmlException;

  public void setId(String id) {
    this.id = id;
  }

  protected String buildIdAttributes(KmlWriter writer) {
    // When the writer asks for generated ids, a missing id is filled with a random UUID and kept
    // on the object, so repeated writes reuse that id.
    if (writer.shouldGenerateIds() && id == null) {
      setId(UUID.randomUUID().toString());
    }

    // Each attribute starts with a space so the result appends straight after the tag name; with
    // neither set the result is empty.
    String s = "";
    if (id != null) {
      s += " id=\"" + id + "\"";
    }
    if (targetId != null) {
      s += " targetId=\"" + targetId + "\"";
    }
    return s;
  }

  public static int toInt(boolean bool) {
    return bool ? 1 : 0;
  }

  public static String enumName(Enum e) {
    // A single leading underscore is stripped, e.g. a toString of "_x1" gives "x1"; other names
    // pass through unchanged.
    return e.toString().startsWith("_") ? e.toString().substring(1) : e.toString();
  }

}
