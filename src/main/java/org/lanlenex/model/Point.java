/*
 * Writes a Point element with optional extrude (as 0 or 1), altitudeMode and coordinates lines;
 * fields left null are omitted.
 */
package org.lanlenex.model;

public class Point extends Geometry {

  private AltitudeMode altitudeMode;

  private Double longitude;
  private Double latitude;
  private Double altitude;
  private Boolean extrude;

  public Point() {
  }

  public Point(Double longitude, Double latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  @Override
  public void write(KmlWriter writer) {
    writer.openTag("<Point" + buildIdAttributes(writer) + ">", 1);
    if (extrude != null) {
      writer.writeLine("<extrude>" + toInt(extrude) + "</extrude>");
    }
    if (altitudeMode != null) {
      writer.writeLine("<altitudeMode>" + altitudeMode + "</altitudeMode>");
    }
    // Coordinates are written only when both longitude and latitude are set; altitude alone never
    // produces a line.
    if (longitude != null && latitude != null) {
      writer.writeLine("<coordinates>" + getCoordinates() + "</coordinates>");
    }
    writer.closeTag(-1, "</Point>");
  }

  public String getCoordinates() {
    // Produces "lon,lat", or "lon,lat,alt" when altitude is set, e.g. 2.5, 48.1 and altitude 35.0
    // give "2.5,48.1,35.0".
    return "" + longitude + "," + latitude + ((altitude != null) ? "," + altitude : "");
  }
}
