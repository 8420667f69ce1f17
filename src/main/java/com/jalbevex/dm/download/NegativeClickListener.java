/*
 * Cancel button of the download dialog: cancelling runs DownloadCancelListener, which stops the
 * download, and then message 12 goes to the callback if set.
 */
package com.jalbevex.dm.download;

import android.app.AlertDialog;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final UpdateManager owner;
    NegativeClickListener(UpdateManager owner, AlertDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.cancel();
        if (owner.callback != null)
            owner.callback.sendEmptyMessage(12);
    }
}
