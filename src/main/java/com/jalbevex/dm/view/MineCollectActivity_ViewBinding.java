/*
 * Binds MineCollectActivity's ad container from its layout into mAdWrap; unbind nulls it and
 * throws if called a second time.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbevex.dm.R;

public class MineCollectActivity_ViewBinding implements Unbinder {

  public MineCollectActivity target;

  @UiThread
  public MineCollectActivity_ViewBinding(MineCollectActivity target, View source) {
    this.target = target;

    // Fails with the quoted field name if the layout has no ad_wrap view or that view is not a
    // ViewGroup.
    target.mAdWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'mAdWrap'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCollectActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mAdWrap = null;
  }
}
