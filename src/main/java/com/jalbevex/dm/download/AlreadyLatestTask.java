/*
 * Shows the auto-dismissing already-latest tip through the manager; UpdateHandler posts this task
 * 300 ms after finding no newer version.
 */
package com.jalbevex.dm.download;

import com.jalbevex.dm.R;

class AlreadyLatestTask implements Runnable{
    final UpdateHandler handler;
    AlreadyLatestTask(UpdateHandler handler){
        this.handler = handler;
    }
    @Override
    public void run() {
        handler.manager.showLoading(R.drawable.tipdialog_alert, R.string.tip_update_already, true);
    }
}
