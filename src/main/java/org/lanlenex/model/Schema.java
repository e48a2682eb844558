/*
 * Writes a Schema element with its id attributes and one SimpleField entry per field in list
 * order; a null list gives an empty Schema element.
 */
package org.lanlenex.model;

import java.util.List;

public class Schema extends Feature {


  private List<SimpleField> simpleFields;

  @Override
  public void write(KmlWriter writer) {
    writer.openTag("<Schema" + buildIdAttributes(writer) + ">", 1);
    if (simpleFields != null) {
      for (SimpleField field : simpleFields) {
        field.write(writer);
      }
    }
    writer.closeTag(-1, "</Schema>");
  }
}
