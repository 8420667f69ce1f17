/*
 * Runnable that, when run, moves the launch ad activity on by calling its skipToIndex.
 */
package com.jalbevex.dm.view;

 class LaunchAdFinisher implements Runnable {
    final LaunchAdActivity owner;

    LaunchAdFinisher(LaunchAdActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.skipToIndex();
    }
}
