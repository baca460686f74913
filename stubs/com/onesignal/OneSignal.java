// Stand-in for OneSignal push: a random user id and push token per process, handed on at once.
package com.onesignal;

import java.util.UUID;

public class OneSignal {

  private static final String USER_ID = UUID.randomUUID().toString();
  private static final String PUSH_TOKEN = UUID.randomUUID().toString();

  public interface IdsAvailableHandler {
    void idsAvailable(String userId, String registrationId);
  }

  /**
   * Calls the handler at once on the caller's thread, unlike OneSignal, which calls back after the
   * device registers and may pass a null token.
   */
  public static void idsAvailable(IdsAvailableHandler handler) {
    handler.idsAvailable(USER_ID, PUSH_TOKEN);
  }
}
