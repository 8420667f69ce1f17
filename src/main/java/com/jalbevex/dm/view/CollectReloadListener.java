/*
 * A click listener that reloads the collect page through the view model's initPage, the same call
 * the handler makes for message 9.
 */
package com.jalbevex.dm.view;

import android.view.View;

class CollectReloadListener implements View.OnClickListener {
    final CollectFragment.CollectViewModel controller;

    CollectReloadListener(CollectFragment.CollectViewModel collectViewModel) {
        controller = collectViewModel;
    }

    @Override
    public void onClick(View v) {
        controller.initPage();
    }
}
