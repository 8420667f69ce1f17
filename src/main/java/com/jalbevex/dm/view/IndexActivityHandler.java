/*
 * Applies index-screen updates on the handler's thread. ON_CURRENT_CHANGE needs msg.obj to be an
 * Integer page position; it updates the tabs for that position and refreshes the pager adapter.
 * ON_CREATE_VIEW sets the pager up, and other codes are ignored.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

class IndexActivityHandler extends Handler {
    final IndexActivity activity;

    IndexActivityHandler(IndexActivity indexActivity) {
        activity = indexActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case IndexActivity.ON_CURRENT_CHANGE:
                activity.tabHelper.updateTabs(((Integer) msg.obj).intValue());
                activity.pagerAdapter.notifyDataSetChanged();
                return;
            case IndexActivity.ON_CREATE_VIEW:
                activity.tabHelper.setupPager();
                return;
            default:
                return;
        }
    }
}
