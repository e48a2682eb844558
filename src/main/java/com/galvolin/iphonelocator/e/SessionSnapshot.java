package com.galvolin.iphonelocator.e;

public class SessionSnapshot {
   private boolean exclusion;
   private String index;
   private double longitude;
   private double latitude;
   private double radius;
   private String title;
   /**
    * Needs a session whose marker and circle are non-null.
    */
   public SessionSnapshot(TrackingSession session) {
      this.latitude = session.getMarker().getPosition().latitude;
      this.longitude = session.getMarker().getPosition().longitude;
      this.title = session.getMarker().getTitle();
      this.index = Integer.toString(session.getIndex());
      this.radius = session.getCircle().getRadius();
      this.exclusion = !session.isInclusion();
   }
 
   public double getLatitude() {
      return latitude;
   }
   public double getLongitude() {
      return longitude;
   }
   public String getTitle() {
      return title;
   }

   public String getIndex() {
      return index;
   }
   public double getRadius() {
      return radius;
   }
   public boolean isExclusion() {
      return exclusion;
   }
}
