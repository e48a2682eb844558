/*
 * Writes an Update element holding the required targetHref, then each Change in list order; a
 * missing targetHref throws KmlException.
 */
package org.lanlenex.model;

import java.util.List;

public class Update extends Feature {
  private String targetHref;

  private List<Change> changes;

  @Override
  public void write(KmlWriter writer) throws KmlException {
    // The check comes before openTag, so nothing is emitted when it fails.
    if (targetHref == null) {
      throw new KmlException("targetHref cannot be null in Update");
    }

    writer.openTag("<Update" + buildIdAttributes(writer) + ">", 1);
    writer.writeLine("<targetHref>"+targetHref+"</targetHref>");
    if(changes != null) {
      for (Change change : changes) {
        change.write(writer);
      }
    }
    writer.closeTag(-1, "</Update>");
  }
}
