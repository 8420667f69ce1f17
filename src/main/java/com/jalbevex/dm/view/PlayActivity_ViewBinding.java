/*
 * Binds the videoPlayer field of a PlayActivity to its VideoPlayer view and clears it on unbind.
 */
package com.jalbevex.dm.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbevex.dm.widget.VideoPlayer;

public class PlayActivity_ViewBinding implements Unbinder {
  public PlayActivity target;

  @UiThread
  public PlayActivity_ViewBinding(PlayActivity target, View source) {
    this.target = target;

    target.videoPlayer = Utils.findRequiredViewAsType(source, 2131231904, "field 'videoPlayer'", VideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayActivity target = this.target;
    // target is nulled on the first unbind, so a repeat call throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoPlayer = null;
  }
}
