package org.lanlenex.model;

/**
 * Writes a Placemark element: id attributes, then the inherited content, then its geometry if one
 * is set. setPoint replaces any existing geometry with a new Point.
 */
public class Placemark extends KmlObject {

  private Geometry geometry;

  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }

  /**
   * Longitude comes first, matching the order KML uses in coordinates.
   */
  public void setPoint(double longitude, double latitude) {
    setGeometry(new Point(longitude, latitude));
  }

  @Override
  public void write(KmlWriter writer) throws KmlException {
    writer.openTag("<Placemark" + buildIdAttributes(writer) + ">", 1);
    writeContent(writer);
    if (geometry != null) {
      geometry.write(writer);
    }
    writer.closeTag(-1, "</Placemark>");
  }

}
