package com.jalbevex.dm.view;

import java.util.TimerTask;

 /**
  * Runs on the Timer thread and only posts ON_PROGRESS_UPDATE, so the UI work happens on the
  * handler's thread.
  */
 class PlayProgressTimerTask extends TimerTask {
    final PlayActivity.PlayViewModel owner;

    PlayProgressTimerTask(PlayActivity.PlayViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void run() {
        owner.activity.mHandler.sendEmptyMessage(PlayActivity.ON_PROGRESS_UPDATE);
    }
}
