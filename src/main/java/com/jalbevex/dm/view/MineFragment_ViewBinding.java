package com.jalbevex.dm.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbevex.dm.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null target is what marks the bindings as already cleared.
   */
  public MineFragment target;

  public View collectView;

  public View historyView;

  public View downloadView;

  public View shareView;

  public View aboutView;

  public View updateView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source and puts the quoted text in its
    // message. back is kept as a plain View, while title is cast to TextView.
    target.back = Utils.findRequiredView(source, 2131230839, "field 'back'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, 2131231616, "method 'toCollect'");
    collectView = view;
    // DebouncingOnClickListener drops taps that follow within the same main-loop pass, so a quick
    // double tap calls toCollect only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toCollect();
      }
    });
    view = Utils.findRequiredView(source, 2131231618, "method 'toHistory'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toHistory();
      }
    });
    view = Utils.findRequiredView(source, 2131231617, "method 'toDownload'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toDownload();
      }
    });
    view = Utils.findRequiredView(source, 2131231619, "method 'toShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toShare();
      }
    });
    view = Utils.findRequiredView(source, 2131231615, "method 'toAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toAbout();
      }
    });
    view = Utils.findRequiredView(source, 2131231767, "method 'toUpdate'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toUpdate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else is cleared, so a later unbind call hits the exception
    // above instead of running a second pass.
    this.target = null;

    target.back = null;
    target.title = null;

    // Removing the listeners drops the anonymous listeners, which hold the fragment, from views
    // that may outlive it.
    collectView.setOnClickListener(null);
    collectView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    updateView.setOnClickListener(null);
    updateView = null;
  }
}
