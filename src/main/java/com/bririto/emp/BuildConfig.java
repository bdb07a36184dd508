package com.bririto.emp;

public final class BuildConfig {

  /**
   * If true, assume this is a debug build
   */
  public static final boolean DEBUG = true;

}
