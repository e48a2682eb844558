/*
 * Writes an atom:author element through the KmlWriter, emitting a name, uri or email line only for
 * each field that is not null, then calls finish(true) on the writer.
 */
package org.lanlenex.atom;

import org.lanlenex.model.KmlWriter;

public class AtomAuthor {
  private String name;
  private String uri;
  private String email;

  public void writeTo(KmlWriter writer) {
    writer.openTag("<atom:author>",1);
    if(name != null) writer.writeLine("<atom:name>"+name+"</atom:name>");
    if(uri != null) writer.writeLine("<atom:uri>"+uri+"</atom:uri>");
    if(email != null) writer.writeLine("<atom:email>"+email+"</atom:email>");
    writer.closeTag(-1,"</atom:author>");
    writer.finish(true);
  }

}
