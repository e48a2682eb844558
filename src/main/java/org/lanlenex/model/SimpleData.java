/*
 * Writes a single SimpleData line with the name as an attribute and the value as text; null fields
 * appear as the text "null".
 */
package org.lanlenex.model;

public class SimpleData extends Feature {
  private String name;
  private String value;

  @Override
  public void write(KmlWriter writer) {
    writer.writeLine("<SimpleData name=\"" + name + "\">" + value + "</SimpleData>");
  }
}
