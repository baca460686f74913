/*
 * Holds the app's custom permission name as a constant under a nested permission class.
 */
package com.cyrenex.hub;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public Manifest() {
  }

  public static final class permission {
    public static final String C2D_MESSAGE = "com.cyrenex.hub.permission.C2D_MESSAGE";
  }
}
