/*
 * Assigns MainActivity's four annotated view fields from views looked up by id in the window decor
 * view or a given root view, and unbind sets them back to null.
 */
package com.cyrenex.hub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The one-argument constructor searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has the wrong type, and the quoted
    // field name appears in that error message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.ac_mn_webwiew, "field 'webView'", WebView.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.ac_mn_refresh, "field 'refreshView'", SwipeRefreshLayout.class);
    target.splashView = Utils.findRequiredViewAsType(source, R.id.ac_mn_splash, "field 'splashView'", ImageView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.ac_mn_content, "field 'contentView'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call before the fields
    // are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.refreshView = null;
    target.splashView = null;
    target.contentView = null;
  }
}
