/*
 * Sends a command for one download to DownloadService, chosen by the button's current label. One
 * fixed label sends cmdType 5 and the other sends cmdType 6, each with the download as cmdExtra. A
 * label matching neither sends nothing.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.service.DownloadService;

class DownloadPauseResumeListener implements View.OnClickListener {
    private final Button button;

    final DownloadActivity_TestService.DownloadReceiver receiver;
    private final Download download;

    DownloadPauseResumeListener(DownloadActivity_TestService.DownloadReceiver receiver, Button button, Download download) {
        this.receiver = receiver;
        this.button = button;
        this.download = download;
    }

    @Override
    public void onClick(View v) {
        Intent serviceIntent = new Intent(receiver.activity.activity, DownloadService.class);
        Intent intent = new Intent(DownloadActivity_TestService.getExplicitIntent(receiver.activity.activity, serviceIntent));
        // The two checks are separate ifs, but the text can equal only one label, so at most one
        // service start happens per click.
        if (button.getText().equals("暂停")) {
            intent.putExtra("cmdType", 5);
            intent.putExtra("cmdExtra", download);
            receiver.activity.activity.startService(intent);
        }
        if (button.getText().equals("继续")) {
            intent.putExtra("cmdType", 6);
            intent.putExtra("cmdExtra", download);
            receiver.activity.activity.startService(intent);
        }
    }
}
