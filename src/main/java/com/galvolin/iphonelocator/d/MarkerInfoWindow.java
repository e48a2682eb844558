package com.galvolin.iphonelocator.d;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;
import com.galvolin.iphonelocator.R;

/**
 * Reuses one inflated view for every marker; each call to getInfoContents rewrites its title and timestamp
 * fields before returning it.
 */
public class MarkerInfoWindow implements InfoWindowAdapter {
   
   private final transient View view;
   public MarkerInfoWindow(View view)
   {
      this.view = view;
   }
   
   @Override
   public View getInfoWindow(Marker marker) {
      
      return null;
   }

   @Override
   public View getInfoContents(Marker marker) {
      
      TextView title = (TextView) view.findViewById(R.id.title);
      title.setText(marker.getTitle());
      TextView time = (TextView) view.findViewById(R.id.timestamp);
      time.setText(marker.getSnippet());
      return view;
   }

}
