/*
 * Writes a Data element whose name attribute is always present, shown as "null" when unset, with
 * displayName and value lines only when those fields are set.
 */
package org.lanlenex.model;

public class Data extends Feature {

  private String name;
  private String displayName;
  private String value;

  @Override
  public void write(KmlWriter writer) {
    writer.openTag("<Data name=\"" + name + "\">", 1);
    if (displayName != null) {
      writer.writeLine("<displayName>" + displayName + "</displayName>");
    }
    if (value != null) {
      writer.writeLine("<value>" + value + "</value>");
    }
    writer.closeTag(-1, "</Data>");
  }

}
