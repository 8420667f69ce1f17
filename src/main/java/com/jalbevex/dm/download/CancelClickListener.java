/*
 * Closes the update offer dialog with cancel, which, unlike dismiss, runs its DialogCancelListener
 * and so sends message 11.
 */
package com.jalbevex.dm.download;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final UpdateManager owner;
    CancelClickListener(UpdateManager owner, AlertDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
