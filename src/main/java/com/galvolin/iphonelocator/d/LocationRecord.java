package com.galvolin.iphonelocator.d;

/**
 * One location fix with its address parts; the three transient flags track upload, report and sync
 * state and stay out of serialization.
 */
public class LocationRecord {
   private float bearing;
   private int accuracy;
   private long fixTime;
   private double batteryLevel;
   private double altitude;
   private double longitude;
   private double latitude;
   private String provider;
   private String city;
   private String street;
   private MarkerColor color;
   private transient boolean uploaded;
   private transient boolean reported;
   private transient boolean synced;
   private String region;
   private String country;
   
   
   public boolean isSynced() {
      return synced;
   }
   public void setSynced(boolean synced) {
      this.synced = synced;
   }
   public MarkerColor getColor() {
      return color;
   }
   public void setColor(MarkerColor color) {
      this.color = color;
   }
   public String getStreet() {
      return street;
   }
   public void setStreet(String street) {
      this.street = street;
   }
   public String getRegion() {
      return region;
   }
   public void setRegion(String region) {
      this.region = region;
   }
   public String getCity() {
      return city;
   }
   public void setCity(String city) {
      // Stores "Unknown" for both null and the literal text "null", so after this setter runs the
      // city is never null.
      if (city == null || city.equals("null"))
         this.city = "Unknown";
      else
         this.city = city;
   }
   public double getBatteryLevel() {
      return batteryLevel;
   }
   public void setBatteryLevel(double batteryLevel) {
      // The input is scaled by 100, so 0.42 is stored and returned as 42.0; a value already given
      // in percent is scaled again.
      this.batteryLevel = batteryLevel * 100;
   }
   public long getFixTime() {
      return fixTime;
   }
   public void setFixTime(long fixTime) {
      this.fixTime = fixTime;
   }
   public double getLongitude() {
      return longitude;
   }
   public void setLongitude(double longitude) {
      this.longitude = longitude;
   }
   public double getLatitude() {
      return latitude;
   }
   public void setLatitude(double latitude) {
      this.latitude = latitude;
   }
   public String getProvider() {
      return provider;
   }
   public void setProvider(String provider) {
      this.provider = provider;
   }
   public double getAltitude() {
      return altitude;
   }
   public void setAltitude(double altitude) {
      this.altitude = altitude;
   }
   public String getCountry() {
      return country;
   }
   public void setCountry(String country) {
      this.country = country;
   }
   public boolean isUploaded() {
      return uploaded;
   }
   public void setUploaded(boolean uploaded) {
      this.uploaded = uploaded;
   }

   
   public int getAccuracy() {
      return accuracy;
   }
   public void setAccuracy(int accuracy) {
      this.accuracy = accuracy;
   }
   public boolean isReported() {
      return reported;
   }
   public void setReported(boolean reported) {
      this.reported = reported;
   }
   public float getBearing() {
      return bearing;
   }
   public void setBearing(float bearing) {
      this.bearing = bearing;
   }
      
}
