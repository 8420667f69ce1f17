/*
 * A Runnable that animates the list header back to its resting height when run.
 */
package com.jalbevex.dm.widget;

class ResetHeaderTask implements Runnable {
    final XListView listView;

    ResetHeaderTask(XListView xListView) {
        listView = xListView;
    }

    @Override
    public void run() {
        listView.resetHeaderHeight();
    }
}
