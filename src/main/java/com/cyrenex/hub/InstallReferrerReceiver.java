/*
 * Receives a broadcast carrying a referrer extra, URL-decodes it and stores it in shared
 * preferences, where MainActivity later adds it to the start URL.
 */
package com.cyrenex.hub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

  public static final String REFERRER = "referrer";

  @Override
  public void onReceive(Context context, Intent intent) {
    String referrer = intent.getStringExtra(REFERRER);
    if (referrer != null) {
      String referrerString = "";
      // If decoding fails, an empty string is still stored, so MainActivity sees the referrer key
      // as present.
      try {
        referrerString = URLDecoder.decode(referrer, "UTF-8");
      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        e.printStackTrace();
      }
      App.getPreferences().edit().putString(REFERRER, referrerString).apply();
    }
  }
}
