/*
 * A Runnable that, when run, ends the history list's pull refresh by calling stopRefresh on its
 * list view.
 */
package com.jalbevex.dm.view;

class HistoryRefreshTask implements Runnable {
    final HistoryFragment.HistoryViewModel controller;

    HistoryRefreshTask(HistoryFragment.HistoryViewModel historyViewModel) {
        controller = historyViewModel;
    }

    @Override
    public void run() {
        controller.fragment.listView.stopRefresh();
    }
}
