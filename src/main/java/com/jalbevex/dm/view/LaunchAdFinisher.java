package com.jalbevex.dm.view;

 /**
  * Wraps owner.skipToIndex() as a Runnable so it can be posted to a Handler.
  */
 class LaunchAdFinisher implements Runnable {
    final LaunchAdActivity owner;

    LaunchAdFinisher(LaunchAdActivity launchadactivity) {
        owner = launchadactivity;
    }

    @Override
    public void run() {
        owner.skipToIndex();
    }
}
