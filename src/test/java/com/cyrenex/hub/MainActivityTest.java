/*
 * Robolectric tests that start MainActivity and drive it by hand: the main looper is idled
 * explicitly, loads and history are read from and pushed into the WebView's shadow, and page
 * events are fed straight into the activity's WebViewClient. The static helpers are shared by
 * every test. loadedUrl polls with real sleeps, so work finishing on another thread can post back
 * before the next idle. Tests that change global state, such as RxJavaPlugins hooks or the network
 * shadow, do so before launch.
 */
package com.cyrenex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kochava.base.Tracker;
import com.onesignal.OneSignal;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Uses the same intent a launcher would and runs the activity through create, start, resume and
   * visible via setup, so tests see it fully shown.
   */
  static MainActivity launch() {
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.cyrenex.hub");
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /**
   * Runs only the main-looper tasks due now; delayed ones wait until the clock is moved on, as
   * idleFor does.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Up to 500 rounds of idle plus a 10 ms sleep gives about five seconds for a load to appear;
   * returns at once once any URL is set, and null if none ever is.
   */
  static String loadedUrl(MainActivity activity) throws InterruptedException {
    for (int i = 0; i < 500 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
      idle();
      Thread.sleep(10);
    }
    return shadowOf(activity.webView).getLastLoadedUrl();
  }

  /**
   * Idles first so a snackbar or dialog posted to the looper exists before its text is read; a
   * missing id ends in a NullPointerException.
   */
  static String text(View root, int id) {
    idle();
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void loadsPortalPageThenHidesSplash() throws Exception {
    MainActivity activity = launch();
    String[] ids = new String[2];
    // The stub calls back at once, so ids[1] is set before the assertion; the array lets the
    // lambda write the value.
    OneSignal.idsAvailable((userId, pushToken) -> ids[1] = pushToken);
    ids[0] = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

    // The expected URL is built from the stubs' per-process ids, so equality checks every
    // parameter's name, value and order.
    assertEquals("https://app-portal.example/load.php?utm_source=ph_aosapp&device_id=" + ids[0]
        + "&push-token=" + ids[1] + "&kd_id=" + Tracker.getDeviceId(), loadedUrl(activity));
    assertEquals(View.VISIBLE, activity.splashView.getVisibility());
    // Only after the looper clock moves four seconds on must the splash be gone and the WebView
    // shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertEquals(View.GONE, activity.splashView.getVisibility());
    assertEquals(View.VISIBLE, activity.webView.getVisibility());
  }

  @Test
  public void failedAdIdLookupStillLoadsPortalPage() throws Exception {
    // Every Observable.fromCallable assembled from here on errors, so the URL must still load with
    // device_id empty; the hook is global, hence the reset in finally.
    RxJavaPlugins.setOnObservableAssembly(o -> o instanceof ObservableFromCallable
        ? Observable.error(new Exception()) : o);
    try {
      assertTrue(loadedUrl(launch()).contains("device_id=&"));
    } finally {
      RxJavaPlugins.reset();
    }
  }

  @Test
  public void offlineStartAsksToRetryAndRetryLoads() throws Exception {
    ConnectivityManager cm = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Kept so the real network can be restored for the retry step.
    NetworkInfo network = cm.getActiveNetworkInfo();
    // No active network makes the activity treat startup as offline, so nothing must load.
    shadowOf(cm).setActiveNetworkInfo(null);
    MainActivity activity = launch();
    assertEquals("To continue you need to be online", text(activity.contentView, R.id.snackbar_text));
    assertNull(shadowOf(activity.webView).getLastLoadedUrl());

    shadowOf(cm).setActiveNetworkInfo(network);
    // Clicking the snackbar action once back online must start the normal load.
    activity.findViewById(R.id.snackbar_action).performClick();
    assertTrue(loadedUrl(activity).startsWith(Url.MAIN + "/load.php?"));
  }

  @Test
  public void installReferrerIsStoredAndSentOnFirstLaunchOnly() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // A referrer broadcast with no extra must store nothing.
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
    idle();
    assertFalse(App.getPreferences().contains(InstallReferrerReceiver.REFERRER));
    // The extra arrives encoded and is stored decoded: utm_source%3Dads%26c%3D1 becomes
    // utm_source=ads&c=1.
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra(InstallReferrerReceiver.REFERRER, "utm_source%3Dads%26c%3D1"));
    idle();
    assertEquals("utm_source=ads&c=1",
        App.getPreferences().getString(InstallReferrerReceiver.REFERRER, null));

    MainActivity first = launch();
    String url = loadedUrl(first);
    // It is encoded again and appended as the last query parameter.
    assertTrue(url.endsWith("&referrer=utm_source%3Dads%26c%3D1"));
    // Once a page finishes loading the referrer is dropped, so the next launch sends none.
    shadowOf(first.webView).getWebViewClient().onPageFinished(first.webView, url);
    assertFalse(loadedUrl(launch()).contains("referrer"));
  }

  @Test
  public void pageEventsDriveSpinnerWebViewAndErrorPrompt() {
    MainActivity activity = launch();
    WebViewClient client = shadowOf(activity.webView).getWebViewClient();
    client.onPageStarted(activity.webView, Url.MAIN, null);
    assertTrue(activity.refreshView.isRefreshing());
    client.onPageFinished(activity.webView, Url.MAIN);
    assertFalse(activity.refreshView.isRefreshing());
    assertEquals(View.VISIBLE, activity.webView.getVisibility());

    WebResourceError error = new WebResourceError() {
      public int getErrorCode() { return 0; }
      public CharSequence getDescription() { return ""; }
    };
    // False runs first: a subframe error must add no snackbar, so one present afterwards can only
    // come from the main-frame error.
    for (boolean mainFrame : new boolean[] {false, true}) {
      // Proxy request whose Uri-returning method gives Uri.EMPTY and every other method returns
      // the loop's flag, so only boolean and Uri methods may be called on it.
      client.onReceivedError(activity.webView, (WebResourceRequest) Proxy.newProxyInstance(
          getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
          (p, m, a) -> m.getReturnType() == Uri.class ? Uri.EMPTY : mainFrame), error);
      idle();
      assertEquals(mainFrame, activity.findViewById(R.id.snackbar_text) != null);
    }
    assertEquals("An error occurred while loading", text(activity.contentView, R.id.snackbar_text));
    assertEquals("Retry", text(activity.contentView, R.id.snackbar_action));
  }

  @Test
  public void pullToRefreshReloadsAndIsOnOnlyAtTheTop() {
    MainActivity activity = launch();
    // Calls the private listener directly, as a completed pull would; exactly one reload must
    // follow.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.refreshView, "mListener")
        .onRefresh();
    assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    // Scrolled to 50 the pull must be disabled, back at 0 enabled; dispatchOnScrollChanged is
    // hidden, so reflection fires the activity's scroll listener.
    for (int y : new int[] {50, 0}) {
      activity.webView.scrollTo(0, y);
      ReflectionHelpers.callInstanceMethod(activity.webView.getViewTreeObserver(), "dispatchOnScrollChanged");
      assertEquals(y == 0, activity.refreshView.isEnabled());
    }
  }

  @Test
  public void backGoesBackInWebHistoryElseAsksToExit() throws Exception {
    MainActivity activity = launch();
    // With a previous page in history, the first back press goes back instead of asking to exit.
    shadowOf(activity.webView).pushEntryToHistory(Url.MAIN);
    shadowOf(activity.webView).pushEntryToHistory(Url.MAIN + "/next");
    activity.onBackPressed();
    assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

    // History is now spent, so back opens the exit dialog.
    activity.onBackPressed();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Are you sure you want to exit?",
        text(dialog.getWindow().getDecorView(), R.id.alertTitle));
    // Cancelling must dismiss the dialog and keep the activity; confirming must finish it.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing() || activity.isFinishing());
    activity.onBackPressed();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreateRestoresWebViewWithoutSplashOrNewLoad() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // Waits for the first load so there is WebView state to save.
    loadedUrl(controller.get());
    shadowOf(controller.get().webView).pushEntryToHistory(Url.MAIN + "/page");
    // Saves state, destroys the activity and builds a new one from the saved bundle.
    MainActivity activity = controller.recreate().get();
    Thread.sleep(200);
    idle();
    // The new WebView shows the restored entry, not a fresh portal load, and the splash is
    // skipped.
    assertEquals(Url.MAIN + "/page", shadowOf(activity.webView).getLastLoadedUrl());
    assertEquals(View.GONE, activity.splashView.getVisibility());
    assertEquals(View.VISIBLE, activity.webView.getVisibility());
  }
}
