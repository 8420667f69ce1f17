/*
 * Drives the launch screen by message code. Code 14 posts timeoutTask to run one second later, and
 * code 10 removes it from the same handler's queue if it is still pending. Codes 11 and 12 both
 * move on at once through jumpToNext, and other codes are ignored.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

class LaunchActivityHandler extends Handler {
    final LaunchActivity activity;

    LaunchActivityHandler(LaunchActivity launchActivity) {
        activity = launchActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10:
                activity.handler.removeCallbacks(activity.timeoutTask);
                return;
            case 11:
                activity.jumpToNext();
                return;
            case 12:
                activity.jumpToNext();
                return;
            case 14:
                activity.handler.postDelayed(activity.timeoutTask, 1000);
                return;
            default:
                return;
        }
    }
}
