/*
 * Writes one self-closing atom:link element carrying the href, and throws KmlException when href
 * is null.
 */
package org.lanlenex.atom;

import org.lanlenex.model.KmlException;
import org.lanlenex.model.KmlWriter;

public class AtomLink {
  private String href;
  public void writeTo(KmlWriter writer) throws KmlException {
    // The check runs before any writer call, so a missing href emits nothing.
    if (href == null) {
      throw new KmlException("href not set for atom:Link");
    }
    writer.writeLine("<atom:link href=\""+href+"\" />");
    writer.finish(true);
  }
}
