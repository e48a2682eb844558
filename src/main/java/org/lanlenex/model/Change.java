/*
 * Writes a Change element that holds each of its features' own output, indented one level deeper
 * than the element. A null list and an empty list both give an element with no children.
 */
package org.lanlenex.model;

import java.util.List;

public class Change extends Feature {

  private List<Feature> objects;

  /**
   * No id attributes: the changed objects name their targets themselves. They follow list order;
   * a null list writes an empty Change element.
   */
  @Override
  public void write(KmlWriter writer) throws KmlException {
    writer.openTag("<Change>", 1);
    if (objects != null) {
      for (Feature object : objects) {
        object.write(writer);
      }
    }
    writer.closeTag(-1, "</Change>");
  }

}
