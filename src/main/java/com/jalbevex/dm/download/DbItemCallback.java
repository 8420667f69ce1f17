/*
 * Routes each item download event back into its DownloadTask2. Five of the events first persist
 * the item row with saveOrUpdate, logging and ignoring any DbException, and then move the owning
 * download's state. Start and loading refresh the aggregate progress, a network error marks it
 * waiting, and a pause marks it paused. Completion calls startNext, which either picks the next
 * item or ends the download. Failure instead deletes all of the task's item rows before fail(),
 * while stop and finish events do nothing.
 */
package com.jalbevex.dm.download;

import com.lidroid.xutils.exception.DbException;
import com.jalbevex.dm.model.DownloadItem;

/**
 * startNext creates one instance lazily and every item task of the download shares it.
 */
class DbItemCallback implements DownloadTask.Listener {
    final DownloadTask2 task;

    DbItemCallback(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onStart(DownloadItem item) {
        try {
            task.dbUtils.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.updateProgress();
    }

    @Override
    public void onNetworkError(DownloadItem item) {
        try {
            task.dbUtils.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.markWaiting();
    }

    @Override
    public void onPaused(DownloadItem item) {
        try {
            task.dbUtils.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.markPaused();
    }

    @Override
    public void onLoading(DownloadItem item) {
        try {
            task.dbUtils.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.updateProgress();
    }

    @Override
    public void onCompleted(DownloadItem item) {
        try {
            task.dbUtils.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.startNext();
    }

    @Override
    public void onStopped(DownloadItem item) {

    }

    @Override
    public void onFinished(DownloadItem item) {

    }

    @Override
    public void onFailed(DownloadItem item) {
        try {
            task.dbUtils.deleteAll(task.items);
        } catch (DbException e) {
            e.printStackTrace();
        }
        task.fail();
    }
}
