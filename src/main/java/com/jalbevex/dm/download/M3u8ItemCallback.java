/*
 * Listens to the single download of the playlist into old.m3u8 and maps its events to the owning
 * task's state. Completion hands over to prepareItems, which parses the file into segment items,
 * and then to startNext. A network error, pause or failure marks the file for deletion at VM exit
 * before changing state, and loading reports no progress.
 */
package com.jalbevex.dm.download;

import com.jalbevex.dm.model.DownloadItem;

import java.io.File;

class M3u8ItemCallback implements DownloadTask.Listener {

    private final File file;
    final DownloadTask2 task;

    M3u8ItemCallback(DownloadTask2 task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onStart(DownloadItem item) {
        task.markPending();
    }

    @Override
    public void onNetworkError(DownloadItem item) {
        file.deleteOnExit();
        task.markWaiting();
    }

    @Override
    public void onPaused(DownloadItem item) {
        file.deleteOnExit();
        task.markPaused();
    }

    @Override
    public void onLoading(DownloadItem item) {

    }

    @Override
    public void onCompleted(DownloadItem item) {
        task.prepareItems();
        task.startNext();
    }

    @Override
    public void onStopped(DownloadItem item) {

    }

    @Override
    public void onFinished(DownloadItem item) {
        file.deleteOnExit();
    }

    @Override
    public void onFailed(DownloadItem item) {
        file.deleteOnExit();
        task.fail();
    }
}
