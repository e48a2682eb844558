/*
 * Builds a 20-character string of letters and digits, picking each character independently from
 * the 62-character alphabet.
 */
package com.galvolin.iphonelocator.util;

import java.util.Random;

public class RandomText {
  
  private static final String text = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890";
  
  private static final int count = 20; // Number of random alphanumeric
                                       // characters to create
  
  public static String generate() {
    StringBuffer randStr = new StringBuffer();
    for ( int i = 0; i < count; i++ ) {
      // The index falls in 0..61, so charAt never goes out of range.
      int number = randomIndex();
      char ch = text.charAt( number );
      randStr.append( ch );
    }
    
    return randStr.toString();
  }
  
  private static int randomIndex() {
    // A new Random is made for each character; nextInt(text.length()) returns a value from 0 up to
    // but excluding the length.
    Random r = new Random();
    return r.nextInt( text.length() );
  }
  
} // class RandomText
