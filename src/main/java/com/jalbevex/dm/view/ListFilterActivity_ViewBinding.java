/*
 * Binds ListFilterActivity's views from an inflated layout into the activity's fields. The
 * constructor looks up six views by resource id in the source view and assigns them into the
 * target's fields. unbind later nulls those fields and detaches the binding. Construct the binding
 * once the layout is in place, and call unbind at most once.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jalbevex.dm.R;

public class ListFilterActivity_ViewBinding implements Unbinder {

  /**
   * Holds the activity whose fields are filled. It is set to null by unbind, and that null is how
   * a second unbind is detected.
   */
  public ListFilterActivity target;

  @UiThread
  public ListFilterActivity_ViewBinding(ListFilterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view is not a TextView. The quoted
    // text names the field in that failure message.
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTxt'", TextView.class);
    target.filterTitle = Utils.findRequiredViewAsType(source, R.id.filter_title, "field 'filterTitle'", TextView.class);
    target.filterTitleWrap = Utils.findRequiredView(source, R.id.filter_title_wrap, "field 'filterTitleWrap'");
    target.filterWrap = Utils.findRequiredViewAsType(source, R.id.filter_wrap, "field 'filterWrap'", ViewGroup.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.mAdWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'mAdWrap'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListFilterActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields are, so a repeated unbind call throws instead of
    // silently running again.
    this.target = null;

    target.mTitleTxt = null;
    target.filterTitle = null;
    target.filterTitleWrap = null;
    target.filterWrap = null;
    target.appBarLayout = null;
    target.mAdWrap = null;
  }
}
