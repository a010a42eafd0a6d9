package com.solrivex.wireless;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
