/*
 * Keeps the app's default shared preferences in a static field set in onCreate, so getPreferences
 * returns null until the Application has been created.
 */
package com.cyrenex.hub;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class App extends Application {

  private static SharedPreferences preferences;

  @Override
  public void onCreate() {
    super.onCreate();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
  }

  public static SharedPreferences getPreferences() {
    return preferences;
  }
}
