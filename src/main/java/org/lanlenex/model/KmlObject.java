/*
 * Holds three optional values that writeContent emits as child lines at the writer's current
 * depth. Unset fields stay null and produce no line.
 */
package org.lanlenex.model;

/**
 * A feature with the common KML content: name, open and description, each written only when
 * set, in the order the KML schema gives them. Subclasses write their own element around
 * this content.
 */
public abstract class KmlObject extends Feature {

  private String name;
  /**
   * Boxed so that null means never set, which is distinct from false; setOpen always stores a
   * value.
   */
  private Boolean open;
  private String description;

  /**
   * The name is written as given, so it must already be escaped for XML.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Whether a viewer shows the feature's children expanded.
   */
  public void setOpen(boolean open) {
    this.open = open;
  }

  /**
   * The description is written as given, so it must already be escaped for XML.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Writes no enclosing tag; its lines take whatever depth the writer has when this is called.
   */
  public void writeContent(KmlWriter writer) throws KmlException {
    if (name != null) {
      writer.writeLine("<name>" + name + "</name>");
    }
    if (open != null) {
      // The flag goes out as whatever the inherited toInt returns, not as the words true or false.
      writer.writeLine("<open>" + toInt(open) + "</open>");
    }
    if (description != null) {
      writer.writeLine("<description>" + description + "</description>");
    }
  }

}
