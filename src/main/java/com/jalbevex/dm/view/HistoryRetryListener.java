/*
 * A click listener whose click calls the history view model's initPage, reloading the page the
 * same way the reload listener does.
 */
package com.jalbevex.dm.view;

import android.view.View;

class HistoryRetryListener implements View.OnClickListener {
    final HistoryFragment.HistoryViewModel controller;

    HistoryRetryListener(HistoryFragment.HistoryViewModel historyViewModel) {
        controller = historyViewModel;
    }

    @Override
    public void onClick(View v) {
        controller.initPage();
    }
}
