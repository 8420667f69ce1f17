/*
 * Stops the running download when the download dialog is cancelled, which happens when its cancel
 * button calls dialog.cancel(); back presses do nothing since that dialog is built non-cancelable.
 */
package com.jalbevex.dm.download;

import android.content.DialogInterface;

import com.lidroid.xutils.http.HttpHandler;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    private final HttpHandler downloadHandler;
    final UpdateManager owner;
    DownloadCancelListener(UpdateManager owner, HttpHandler downloadHandler){
        this.owner = owner;
        this.downloadHandler = downloadHandler;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (downloadHandler != null)
            downloadHandler.cancel();

    }
}
