/*
 * Binds a SearchResultActivity's search icon, tab layout, pager and title. It connects the icon to
 * toSearch and the back view to cancel through debouncing listeners. unbind clears those fields,
 * removes both listeners and nulls the target, so calling it twice throws.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalbevex.dm.R;

public class SearchResultActivity_ViewBinding implements Unbinder {
  public SearchResultActivity target;

  public View searchView;

  public View cancelView;

  @UiThread
  public SearchResultActivity_ViewBinding(final SearchResultActivity target, View source) {
    this.target = target;

    View view;
    // One view serves as both the rightIc field and the toSearch target. It is looked up once,
    // cast to ImageButton, and the same object is kept as searchView for unbind.
    view = Utils.findRequiredView(source, 2131231719, "field 'rightIc' and method 'toSearch'");
    target.rightIc = Utils.castView(view, 2131231719, "field 'rightIc'", ImageButton.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toSearch();
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, 2131231824, "field 'mTabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, 2131231008, "field 'viewPager'", ViewPager.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Same back id as the search screen's cancel view; only the cancel handler is attached.
    view = Utils.findRequiredView(source, 2131230839, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightIc = null;
    target.mTabLayout = null;
    target.viewPager = null;
    target.title = null;

    // searchView and the rightIc field are the same view, and its listener is removed here after
    // the field is cleared.
    searchView.setOnClickListener(null);
    searchView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
