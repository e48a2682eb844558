package com.galvolin.iphonelocator.d;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.i;
import com.google.android.gms.maps.model.Marker;
import com.galvolin.iphonelocator.R;

/**
 * Reuses one inflated view for every marker; each call to a rewrites its title and timestamp
 * fields before returning it.
 */
public class MarkerInfoWindow implements i {
   
   private final transient View view;
   public MarkerInfoWindow(View view)
   {
      this.view = view;
   }
   
   @Override
   public View b(Marker marker) {
      
      return null;
   }

   @Override
   public View a(Marker marker) {
      
      TextView title = (TextView) view.findViewById(R.id.title);
      title.setText(marker.d());
      TextView time = (TextView) view.findViewById(R.id.timestamp);
      time.setText(marker.e());
      return view;
   }

}
