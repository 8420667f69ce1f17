/*
 * Passes an adapter item click to the collect fragment's handler as message 10, which recounts the
 * checked entries and updates the selection controls.
 */
package com.jalbevex.dm.view;

import android.view.View;

import com.jalbevex.dm.adapter.VodAdapter;

class CollectCheckAllListener implements VodAdapter.OnVodClickListener {
    final CollectFragment.CollectViewModel controller;

    CollectCheckAllListener(CollectFragment.CollectViewModel collectViewModel) {
        controller = collectViewModel;
    }

    @Override
    public void onVodClick(View v) {
        controller.fragment.handler.sendEmptyMessage(10);
    }
}
