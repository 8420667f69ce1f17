/*
 * Runnable posted by ListHandler on LOAD_DATA_NOMORE that calls the list view model's
 * updateRefreshTime.
 */
package com.jalbevex.dm.view;

 class ListDelayedRunnable implements Runnable {
    final ListHandler owner;

    ListDelayedRunnable(ListHandler handler) {
        owner = handler;
    }

    @Override
    public void run() {
        owner.owner.viewModel.updateRefreshTime();
    }
}
