/*
 * Handles the outcome of checking the resolved URL, on the handler's thread. Message 31 carries
 * {contentType, url} from ParseSuccessCallback and picks the path by content type: "video" goes
 * straight to item preparation, "application" first downloads the playlist, and anything else
 * fails. Message -31 from ParseFailCallback re-runs the check until retryCount reaches maxRetries,
 * and -11 fails the download.
 */
package com.jalbevex.dm.download;

import android.os.Handler;
import android.os.Message;

class M3u8Handler extends Handler {

    final DownloadTask2 task;

    M3u8Handler(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 31:
                // Reset because ParseHandler shares retryCount, so this stage starts with its own
                // full budget.
                task.retryCount = 1;
                try {
                    String[] result = (String[]) msg.obj;
                    String contentType = result[0];
                    String url = result[1];
                    if (contentType.contains("video")) {
                        task.download.setDownloadKeyType("video");
                        task.download.setUrl(url);
                        task.prepareItems();
                        task.startNext();
                    } else if (contentType.contains("application")) {
                        task.download.setDownloadKeyType("m3u8");
                        task.download.setUrl(url);
                        task.downloadM3u8();
                    } else {
                        task.m3u8Handler.sendEmptyMessage(-11);
                    }
                } catch (Exception e) {
                    task.m3u8Handler.sendEmptyMessage(-11);
                }
                break;
            case -31:
                // Starting from 1 with maxRetries 4, failures at counts 1, 2 and 3 each start
                // another check. The fourth failure sends -11, so the URL is checked four times at
                // most.
                if (task.retryCount >= task.maxRetries) {
                    task.m3u8Handler.sendEmptyMessage(-11);
                } else {
                    task.parseByUrl();
                    task.retryCount++;
                }
                break;
            case -11:
                task.fail();
                break;
        }
    }
}
