/*
 * Binds MainActivity's views and click handlers from its layout. The constructor fills four fields
 * and attaches click listeners to the download, history and search views, each forwarding to the
 * matching activity method. The three clickable views are kept in fields so unbind can detach
 * their listeners after clearing the activity's fields.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbevex.dm.R;
import com.wjk2813.base.widget.CustomViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  public MainActivity target;

  /**
   * Kept only so unbind can remove the listener from this view.
   */
  public View downloadView;

  public View historyView;

  public View searchView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", BottomNavigationView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
    target.titlebar = Utils.findRequiredView(source, R.id.titlebar, "field 'titlebar'");
    target.mAdWrapMain = Utils.findRequiredViewAsType(source, R.id.ad_wrap_main, "field 'mAdWrapMain'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.download, "method 'toDownload'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "method 'toHistory'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toHistory();
      }
    });
    // The search view forwards to toSearch, which opens search with the activity's currentTab.
    view = Utils.findRequiredView(source, R.id.search, "method 'toSearch'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first so that any later unbind call fails fast.
    this.target = null;

    target.navView = null;
    target.viewPager = null;
    target.titlebar = null;
    target.mAdWrapMain = null;

    // Each listener is removed before its view reference is dropped, so the views can no longer
    // call back into the unbound activity.
    downloadView.setOnClickListener(null);
    downloadView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
