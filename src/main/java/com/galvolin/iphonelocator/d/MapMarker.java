package com.galvolin.iphonelocator.d;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * Keeps the options next to the objects built from them, plus display text and a timestamp for one
 * marker.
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
   private String snippet = "";
   private String address = "";
   private String subtitle = "";
   private Circle circle;
   private long timestamp;
   /**
    * visible and pinned are transient, so serialization skips them; the constructor never sets
    * them, so both start false.
    */
   private transient boolean visible;
   private transient boolean pinned;
   
   /**
    * Arguments come in a different order from the fields: snippet, address, title, timestamp,
    * subtitle. Swapping two strings still compiles.
    */
   public MapMarker(Marker marker, Circle circle,
         MarkerOptions markerOptions,
         CircleOptions circleOptions, String snippet,String address,String title, long timestamp, String subtitle) {
      this.setMarkerOptions(markerOptions);
      this.setCircleOptions(circleOptions);
      this.setMarker(marker);
      this.setCircle(circle);
      this.setTitle(title);
      this.setSnippet(snippet);
      this.setAddress(address);
      this.setSubtitle(subtitle);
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

   public String getSnippet() {
   
      return snippet;
   }

   public void setSnippet(String snippet) {
      this.snippet = snippet;
   }

   public String getAddress() {
      return address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getSubtitle() {
      return subtitle;
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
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
