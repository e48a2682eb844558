/*
 * Dialog button listener with an empty click handler, so pressing the button only closes the
 * dialog.
 */
package com.galvolin.iphonelocator.util;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
  
  @Override
  public void onClick( DialogInterface dialog, int which ) {
    
  }
  
}
