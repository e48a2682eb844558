/*
 * Checked exception thrown by write methods, e.g. when an atom:link has no href or an Update has
 * no targetHref.
 */
package org.lanlenex.model;

public class KmlException extends Exception {

  public KmlException() {
    super();
  }

  public KmlException(String message) {
    super(message);
  }

}
