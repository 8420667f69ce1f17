/*
 * A click listener that reloads the history page through the view model's initPage, the same call
 * the handler makes for message 9.
 */
package com.jalbevex.dm.view;

import android.view.View;

class HistoryReloadListener implements View.OnClickListener {
    final HistoryFragment.HistoryViewModel controller;

    HistoryReloadListener(HistoryFragment.HistoryViewModel historyViewModel) {
        controller = historyViewModel;
    }

    @Override
    public void onClick(View v) {
        controller.initPage();
    }
}
