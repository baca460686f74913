// Stand-in for Kochava's attribution tracker, which needs its server:
// the device id is a random one made on this device for the life of the process.
package com.kochava.base;

import java.util.UUID;

public final class Tracker {

  private static final String DEVICE_ID = UUID.randomUUID().toString();

  public static String getDeviceId() {
    return DEVICE_ID;
  }
}
