/*
 * Accepts the update offer: closes the offer dialog and opens the download dialog for the stored
 * URL.
 */
package com.jalbevex.dm.download;

import android.app.AlertDialog;
import android.view.View;

import com.jalbevex.dm.R;

class ConfirmClickListener implements View.OnClickListener {
    final UpdateManager owner;
    private final AlertDialog dialog;
    private final String url;

    ConfirmClickListener(UpdateManager owner, AlertDialog dialog, String url) {
        this.owner = owner;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // dismiss, not cancel, so DialogCancelListener does not send message 11 when the update is
        // accepted.
        dialog.dismiss();
        owner.showDownloadDialog(owner.context.getResources().getString(R.string.update_updateing), url);
    }
}
