package com.galvolin.iphonelocator.e;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.Set;

/**
 * Every field is transient, so serialization keeps none of this session's map handles or state.
 */
public class TrackingSession {
   private transient Circle circle;
   private transient Marker marker;
   private transient CircleOptions circleOptions;
   private transient MarkerOptions markerOptions;
   private transient int index;
   /**
    * Cleared on each restart. getSeen returns this same set, so callers change it in place.
    */
   private transient Set<String> seen = new HashSet<String>();
   private transient boolean stopped;
   private transient boolean running = true;
   private transient boolean inclusion = true;
   private transient String label;

 
   public TrackingSession(int index, String label, Circle circle, CircleOptions circleOptions,
         Marker marker, MarkerOptions markerOptions, boolean inclusion) {
      this.circle = circle;
      this.marker = marker;
      this.circleOptions = circleOptions;
      this.markerOptions = markerOptions;
      this.index = index;
      this.inclusion = inclusion;
      this.label = label;
   }
   
   
   public boolean isInclusion() {
      return inclusion;
   }
   /**
    * setStopped(false) already repaints the circle green for inclusion or yellow for exclusion; the
    * branch below repaints it the same way.
    */
   public void restart() {
      this.setStopped(false);
      this.setRunning(true);
      this.seen.clear();
      if (inclusion) {
         // translucent green (0x4000FF00)
         this.circle.setFillColor(1073807104);
      } else {
         // translucent yellow (0x40FFFF00)
         this.circle.setFillColor(1090518784);
      }

   }

   public Circle getCircle() {
      return circle;
   }

   public Marker getMarker() {
      return marker;
   }

   public int getIndex() {
      return index;
   }

   /**
    * Repaints before storing the flag: red when stopped, else green or yellow by inclusion.
    * Needs a non-null circle.
    */
   public void setStopped(boolean stopped) {
      if (stopped) {
         // translucent red (0x40FF0000)
         this.circle.setFillColor(1090453504);
      } else {
         if (inclusion) {
            this.circle.setFillColor(1073807104);
         } else {
            this.circle.setFillColor(1090518784);
         }
      }
      this.stopped = stopped;
   }

   public Set<String> getSeen() {
      return seen;
   }

   public boolean isRunning() {
      return running;
   }

   public void setRunning(boolean running) {
      this.running = running;
   }

   public String getLabel() {

      return this.label;
   }

   
}
