/*
 * Writes a Document element with its id attributes, then the inherited content and children from
 * Container, then any schemas, so schemas come after the children in the output.
 */
package org.lanlenex.model;

import java.util.List;

public class Document extends Container {


  private List<Schema> schemas;

  @Override
  public void write(KmlWriter writer) throws KmlException {
    writer.openTag("<Document" + buildIdAttributes(writer) + ">", 1);
    writeContent(writer);
    if (schemas != null) {
      for (Schema schema : schemas) {
        schema.write(writer);
      }
    }
    writer.closeTag(-1, "</Document>");
  }


}
