/*
 * Turns a final URL check failure into message -31, which M3u8Handler retries or fails.
 */
package com.jalbevex.dm.download;

class ParseFailCallback implements UrlChecker.FailFinallyListener {
    final DownloadTask2 task;

    ParseFailCallback(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onFailFinally() {
        task.m3u8Handler.sendEmptyMessage(-31);
    }
}
