/*
 * Turns ViewPager page selections into ON_CURRENT_CHANGE messages that carry the position as an
 * Integer. These are sent to the activity's handler, so the tab update runs there; scroll
 * callbacks are ignored.
 */
package com.jalbevex.dm.view;

import android.os.Message;
import android.support.v4.view.ViewPager;

class IndexPageChangeListener implements ViewPager.OnPageChangeListener {
    final IndexActivity.IndexTabHelper controller;

    IndexPageChangeListener(IndexActivity.IndexTabHelper indexTabHelper) {
        controller = indexTabHelper;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Message msg = new Message();
        msg.obj = Integer.valueOf(position);
        msg.what = IndexActivity.ON_CURRENT_CHANGE;
        controller.activity.handler.sendMessage(msg);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
