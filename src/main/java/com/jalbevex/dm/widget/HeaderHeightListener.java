/*
 * Stores the header content's laid-out height in headerContentHeight, the pull distance XListView
 * compares against, then removes itself from the list's view tree observer.
 */
package com.jalbevex.dm.widget;

import android.view.ViewTreeObserver;

class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final XListView listView;

    HeaderHeightListener(XListView xListView) {
        listView = xListView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        listView.headerContentHeight = listView.headerContent.getHeight();
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
