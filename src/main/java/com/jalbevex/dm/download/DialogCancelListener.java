/*
 * Runs whenever the update offer dialog is cancelled, by a back press or its cancel button, and
 * sends message 11 to the callback if one is set.
 */
package com.jalbevex.dm.download;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final UpdateManager owner;

    DialogCancelListener(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.callback != null)
            owner.callback.sendEmptyMessage(11);
    }
}
