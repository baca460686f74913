/*
 * Shows one web page in a WebView behind a splash image. On a fresh start, loadPage waits for the
 * OneSignal ids and fetches the advertising id off the main thread. It then builds the start URL
 * from those ids plus any stored referrer, loads it, and hides the splash four seconds later. The
 * WebViewClient drives the pull-to-refresh spinner, offers a retry on main-frame errors, and
 * clears the first-launch flag once a page finishes while a referrer is stored. WebView state is
 * kept in the saved-instance bundle, so recreating the activity skips the reload.
 */
package com.cyrenex.hub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kochava.base.Tracker;
import com.onesignal.OneSignal;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

  @BindView(R.id.ac_mn_webwiew)
  WebView webView;

  @BindView(R.id.ac_mn_refresh)
  SwipeRefreshLayout refreshView;

  @BindView(R.id.ac_mn_splash)
  ImageView splashView;

  @BindView(R.id.ac_mn_content)
  CoordinatorLayout contentView;

  private static final String IS_FIRST_LAUNCH = "firstLaunch";

  /**
   * Holds the ad id and timer chain. It is assigned inside the OneSignal callback, so it stays
   * null until that callback runs, which is why onDestroy checks it.
   */
  private Disposable disposable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    initWebView();
    refreshView.setOnRefreshListener(() -> webView.reload());
    webView.getViewTreeObserver().addOnScrollChangedListener(
        () -> {
          // Pull-to-refresh is enabled only while the page is scrolled to the top, so swiping down
          // inside a scrolled page scrolls it instead of reloading.
          if (webView.getScrollY() == 0) {
            refreshView.setEnabled(true);
          } else {
            refreshView.setEnabled(false);
          }
        }
    );
    // A non-null bundle means the activity was recreated and onRestoreInstanceState restores the
    // WebView history, so the splash is dropped without a new request.
    if (savedInstanceState == null) {
      loadPage();
    }else {
      webView.setVisibility(View.VISIBLE);
      splashView.setVisibility(View.GONE);
    }
  }

  private void loadPage() {
    if (isConnected()) {
      OneSignal.idsAvailable((userId, pushToken) -> disposable = fetchGoogleAdId()
          .concatMap(adId -> {
            StringBuilder urlBuilder = new StringBuilder(Url.MAIN);
            urlBuilder.append("/load.php?utm_source=ph_aosapp");
            urlBuilder.append("&device_id=");
            urlBuilder.append(adId);
            urlBuilder.append("&push-token=");
            urlBuilder.append(pushToken);
            urlBuilder.append("&kd_id=");
            urlBuilder.append(Tracker.getDeviceId());
            // The referrer is appended only while the first-launch flag is missing or true and a
            // referrer is stored. It is re-encoded because it was decoded on receipt.
            if (App.getPreferences().getBoolean(IS_FIRST_LAUNCH, true)
                && App.getPreferences().contains(InstallReferrerReceiver.REFERRER)) {
              urlBuilder.append("&referrer=");
              urlBuilder.append(URLEncoder.encode(
                  App.getPreferences().getString(InstallReferrerReceiver.REFERRER, ""), "UTF-8"));
            }
            webView.loadUrl(urlBuilder.toString());
            return Observable.timer(4, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
          })
          .subscribe(time -> {
            webView.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.GONE);
          }));
    } else {
      // When offline, an indefinite snackbar lets the user call loadPage again, and each retry
      // checks connectivity again.
      Snackbar.make(contentView, "To continue you need to be online", Snackbar.LENGTH_INDEFINITE)
          .setAction("Retry", v -> loadPage())
          .show();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        refreshView.setRefreshing(true);
        Log.d("SMU", url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures offer a retry. Errors for subresources such as images are only
        // logged.
        if (request.isForMainFrame()) {
          Snackbar.make(contentView, "An error occurred while loading", Snackbar.LENGTH_INDEFINITE)
              .setAction("Retry", v -> loadPage())
              .show();
        }
        Log.d("SMU", "received err");
        super.onReceivedError(view, request, error);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        refreshView.setRefreshing(false);
        webView.setVisibility(View.VISIBLE);

        Log.d("SMU", url);
        // The flag is cleared only after a page finishes while a referrer is stored, so the
        // referrer keeps being sent until such a load completes.
        if (App.getPreferences().contains(InstallReferrerReceiver.REFERRER)) {
          App.getPreferences().edit().putBoolean(IS_FIRST_LAUNCH, false).apply();
        }
      }
    });
  }

  private Observable<String> fetchGoogleAdId() {
    // The advertising id lookup blocks, so it runs on the io scheduler. Any error becomes an empty
    // string rather than ending the chain.
    return Observable
        .fromCallable(() -> AdvertisingIdClient.getAdvertisingIdInfo(this).getId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturnItem("");
  }

  public boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean connected = false;
    if (cm != null) {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      connected = ni != null && ni.isConnected();
    }
    return connected;
  }

  @Override
  public void onBackPressed() {
    // Back moves through WebView history while an earlier entry exists. At the first entry it asks
    // for confirmation before finishing.
    if (webView.copyBackForwardList().getCurrentIndex() > 0) {
      webView.goBack();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Are you sure you want to exit?")
          .setCancelable(false)
          .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
          .setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            finish();
          });
      builder.show();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (disposable != null) {
      disposable.dispose();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving WebView state into this bundle lets onCreate detect recreation and lets
    // onRestoreInstanceState bring back the history.
    webView.saveState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    webView.restoreState(savedInstanceState);
  }

}
