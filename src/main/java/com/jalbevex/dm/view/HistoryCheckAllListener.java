/*
 * Passes an adapter item click to the history fragment's handler as message 10, which recounts the
 * checked entries and updates the selection controls.
 */
package com.jalbevex.dm.view;

import android.view.View;

import com.jalbevex.dm.adapter.VodAdapter;

class HistoryCheckAllListener implements VodAdapter.OnVodClickListener {
    final HistoryFragment.HistoryViewModel controller;

    HistoryCheckAllListener(HistoryFragment.HistoryViewModel historyViewModel) {
        controller = historyViewModel;
    }

    @Override
    public void onVodClick(View v) {
        controller.fragment.handler.sendEmptyMessage(10);
    }
}
