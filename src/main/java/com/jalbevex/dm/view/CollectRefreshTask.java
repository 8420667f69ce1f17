/*
 * A Runnable that, when run, ends the collect list's pull refresh by calling stopRefresh on its
 * list view.
 */
package com.jalbevex.dm.view;

class CollectRefreshTask implements Runnable {
    final CollectFragment.CollectViewModel controller;

    CollectRefreshTask(CollectFragment.CollectViewModel collectViewModel) {
        controller = collectViewModel;
    }

    @Override
    public void run() {
        controller.fragment.listView.stopRefresh();
    }
}
