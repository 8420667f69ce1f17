/*
 * A click listener whose click calls the collect view model's initPage, reloading the page the
 * same way the reload listener does.
 */
package com.jalbevex.dm.view;

import android.view.View;

class CollectRetryListener implements View.OnClickListener {
    final CollectFragment.CollectViewModel controller;

    CollectRetryListener(CollectFragment.CollectViewModel collectViewModel) {
        controller = collectViewModel;
    }

    @Override
    public void onClick(View v) {
        controller.initPage();
    }
}
