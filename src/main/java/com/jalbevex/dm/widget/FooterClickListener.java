/*
 * Starts loading more when the footer is clicked; startLoadMore ignores the click while a load is
 * still running.
 */
package com.jalbevex.dm.widget;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final XListView listView;

    FooterClickListener(XListView xListView) {
        listView = xListView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoadMore();
    }
}
