package com.cyrenex.hub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kochava.base.Tracker;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  static MainActivity launch() {
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.cyrenex.hub");
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  static String loadedUrl(MainActivity activity) throws InterruptedException {
    for (int i = 0; i < 200 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return shadowOf(activity.webView).getLastLoadedUrl();
  }

  @Test
  public void loadsPortalPageThenHidesSplash() throws Exception {
    MainActivity activity = launch();
    String[] ids = new String[2];
    OneSignal.idsAvailable((userId, pushToken) -> ids[1] = pushToken);
    ids[0] = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

    assertEquals(Url.MAIN + "/load.php?utm_source=ph_aosapp&device_id=" + ids[0]
        + "&push-token=" + ids[1] + "&kd_id=" + Tracker.getDeviceId(), loadedUrl(activity));
    assertEquals(View.VISIBLE, activity.splashView.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertEquals(View.GONE, activity.splashView.getVisibility());
    assertEquals(View.VISIBLE, activity.webView.getVisibility());
  }
}
