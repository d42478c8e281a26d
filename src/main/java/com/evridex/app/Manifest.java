package com.evridex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name that must match the one declared by the app.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evridex.app.permission.C2D_MESSAGE";
  }
}
