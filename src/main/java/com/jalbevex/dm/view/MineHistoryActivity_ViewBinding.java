/*
 * Binds the ad container mAdWrap of a MineHistoryActivity as a ViewGroup and clears it on unbind.
 * findRequiredViewAsType throws if the view is missing or is of another type.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MineHistoryActivity_ViewBinding implements Unbinder {
  public MineHistoryActivity target;

  @UiThread
  public MineHistoryActivity_ViewBinding(MineHistoryActivity target, View source) {
    this.target = target;

    target.mAdWrap = Utils.findRequiredViewAsType(source, 2131230803, "field 'mAdWrap'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineHistoryActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdWrap = null;
  }
}
