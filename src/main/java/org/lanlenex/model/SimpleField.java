/*
 * Writes a SimpleField element whose opening tag carries the id attributes, plus type and name
 * attributes when set, followed by an optional displayName line.
 */
package org.lanlenex.model;

public class SimpleField extends Feature {

  private FieldType type;
  private String name;
  private String displayName;

  @Override
  public void write(KmlWriter writer) {
    // The type goes through enumName, so a leading underscore in its text is not written.
    writer.openTag("<SimpleField" + buildIdAttributes(writer) +
        ((type != null) ? " type=\"" + enumName(type) + "\"" : "") +
        (name != null ? " name=\"" + name + "\"" : "") +
        ">", 1);
    if (displayName != null) {
      writer.writeLine("<displayName>" + displayName + "</displayName>");
    }
    writer.closeTag(-1, "</SimpleField>");
  }

}
