// Stand-in for Kochava's attribution tracker: one random device id per process.
package com.kochava.base;

import java.util.UUID;

public final class Tracker {

  private static final String DEVICE_ID = UUID.randomUUID().toString();

  public static String getDeviceId() {
    return DEVICE_ID;
  }
}
