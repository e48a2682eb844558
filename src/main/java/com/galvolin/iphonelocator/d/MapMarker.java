package com.galvolin.iphonelocator.d;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * Keeps the options next to the objects built from them, plus the device id (title), its account's
 * credentials and partition, and a timestamp for one marker.
 */
public class MapMarker {
   private MarkerOptions markerOptions;
   private CircleOptions circleOptions;
   private Marker marker;
   /**
    * Text fields start empty, but the constructor overwrites all four with whatever is passed,
    * null included.
    */
   private String title = "";
   private String username = "";
   private String password = "";
   private String partition = "";
   private Circle circle;
   private long timestamp;
   /**
    * visible and pinned are transient, so serialization skips them; the constructor never sets
    * them, so both start false.
    */
   private transient boolean visible;
   private transient boolean pinned;
   
   /**
    * Arguments come in a different order from the fields: username, password, title, timestamp,
    * partition. Swapping two strings still compiles.
    */
   public MapMarker(Marker marker, Circle circle,
         MarkerOptions markerOptions,
         CircleOptions circleOptions, String username,String password,String title, long timestamp, String partition) {
      this.setMarkerOptions(markerOptions);
      this.setCircleOptions(circleOptions);
      this.setMarker(marker);
      this.setCircle(circle);
      this.setTitle(title);
      this.setUsername(username);
      this.setPassword(password);
      this.setPartition(partition);
      this.setTimestamp(timestamp);
   }
   
   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public Marker getMarker() {
      return marker;
   }

   public void setMarker(Marker marker) {
      this.marker = marker;
   }

   public MarkerOptions getMarkerOptions() {
      return markerOptions;
   }

   public void setMarkerOptions(MarkerOptions markerOptions) {
      this.markerOptions = markerOptions;
   }

   public void setCircleOptions(CircleOptions circleOptions) {
      this.circleOptions = circleOptions;
   }

   public String getUsername() {
   
      return username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getPartition() {
      return partition;
   }

   public void setPartition(String partition) {
      this.partition = partition;
   }

   public boolean isPinned() {
      return pinned;
   }

   public void setPinned(boolean pinned) {
      this.pinned = pinned;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public Circle getCircle() {
      return circle;
   }

   public void setCircle(Circle circle) {
      this.circle = circle;
   }
}
