package com.galvolin.iphonelocator.d;

public enum MarkerColor {
   
   /**
    * Each value is a hue in degrees from 0 to 360; declaration order sets the cycle that next
    * walks.
    */
   FIRST(0F), SECOND(300F), THIRD(240F), FOURTH(30F), FIFTH(330F), SIXTH(180F), SEVEN (210F), 
   EIGHTH(230F), NINETH(270F), TENTH(120F), ELEVENTH(150F), TWELTH(190F);
   
   float hue = 0.0F;
   MarkerColor(float hue)
   {
      this.hue = hue;
   }

   public com.google.android.gms.maps.model.BitmapDescriptor getIcon()
   {
      com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(this.hue);
      // Falls back to hue 0 when defaultMarker yields null.
      if (icon == null )
      {
         icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0.0F);
      }
      return icon;
   }

public float getHue()
{
   return hue;
}

public void setHue(float hue)
{
   this.hue = hue;
}
   public MarkerColor next()
   {
      // The modulo wraps the last value to FIRST: with 12 values, ordinal 11 gives (11+1)%12 = 0.
      int nextIdx = (this.ordinal() +1)%this.values().length;
      if (nextIdx >= this.values().length)
      {
         nextIdx = 0;
      }
      
      return MarkerColor.values()[nextIdx];
   }
}
