/*
 * Base for KML objects that hold children: after the inherited content, each child is written in
 * insertion order through its own write method.
 */
package org.lanlenex.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Container extends KmlObject {

  List<KmlObject> children;

  public void addChild(KmlObject child) {
    // The list is created lazily, so a container with no children keeps it null and writeContent
    // skips it.
    if (children == null) {
      children = new ArrayList<KmlObject>();
    }
    children.add(child);
  }

  @Override
  public void writeContent(KmlWriter writer) throws KmlException {
    super.writeContent(writer);
    if (children != null) {
      for (KmlObject child : children) {
        child.write(writer);
      }
    }
  }

}
