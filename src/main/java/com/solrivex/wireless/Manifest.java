/*
 * Holds the app's custom permission name, nested as Manifest.permission like Android's own class.
 */
package com.solrivex.wireless;

public final class Manifest { 
  
    public static final class permission { 
        public static final String JPUSH_MESSAGE = "com.solrivex.wireless.permission.JPUSH_MESSAGE";
    } 
}
