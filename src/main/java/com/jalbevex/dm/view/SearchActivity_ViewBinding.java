/*
 * Binds a SearchActivity's two fragment containers and its search input. It routes clicks on two
 * views to cancel and submit through debouncing listeners. Those two views are kept so unbind can
 * remove their listeners, after which the activity's fields and target are cleared and any repeat
 * unbind throws.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  public SearchActivity target;

  public View cancelView;

  public View submitView;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.recommendWrap = Utils.findRequiredViewAsType(source, 2131231007, "field 'recommendWrap'", FrameLayout.class);
    target.hintWrap = Utils.findRequiredViewAsType(source, 2131231006, "field 'hintWrap'", FrameLayout.class);
    target.titlebarSearchInput = Utils.findRequiredViewAsType(source, 2131231868, "field 'titlebarSearchInput'", EditText.class);
    // This is the same id MineFragment binds as back. Here it only gets a click handler, with no
    // field set.
    view = Utils.findRequiredView(source, 2131230839, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, 2131231743, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendWrap = null;
    target.hintWrap = null;
    target.titlebarSearchInput = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
