/*
 * A Runnable that moves the launch activity on by calling jumpToNext when it runs.
 */
package com.jalbevex.dm.view;

class LaunchStartTask implements Runnable {
    final LaunchActivity activity;

    LaunchStartTask(LaunchActivity launchActivity) {
        activity = launchActivity;
    }

    @Override
    public void run() {
        activity.jumpToNext();
    }
}
