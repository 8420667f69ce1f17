package com.jalbevex.dm.download;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalbevex.dm.model.DownloadItem;

import java.io.File;

/**
 * Downloads one DownloadItem's url to its saveAddress, continuing a partly saved file, and keeps
 * the item's state, lengths and speed (lengthAdd, bytes per second) current. Item states set
 * here: 1 loading, 2 paused, 3 network error, 4 completed, 5 failed; 6, waiting, is set by whoever
 * creates the item.
 */
public class DownloadTask {

    private final DownloadItem item;
    private final HttpUtils httpUtils;
    private final Context context;
    private Listener listener;
    private HttpHandler httpHandler;
    private long lastLoadingTime;

    public DownloadTask(DownloadItem item, HttpUtils httpUtils, Context context) {
        this.item = item;
        this.httpUtils = httpUtils;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the download unless it is already running.
     */
    public void resume() {
        if (httpHandler == null) {
            retry();
        }
    }

    /**
     * Starts the download again, continuing from whatever part of the file is already saved.
     */
    public void retry() {
        cancelHandler();
        lastLoadingTime = 0;
        httpHandler = httpUtils.download(item.getUrl(), item.getSaveAddress(), new RequestParams(), true, false,
                new ItemCallback());
    }

    public void pause() {
        cancelHandler();
        item.setState(2);
        if (listener != null) {
            listener.onPaused(item);
        }
    }

    /**
     * Stops the transfer and leaves the item's state as it is.
     */
    public void cancel() {
        cancelHandler();
        if (listener != null) {
            listener.onStopped(item);
        }
    }

    /**
     * Stops the transfer for good; with deleteFile the saved file is removed too.
     */
    public void finish(boolean deleteFile) {
        cancelHandler();
        if (deleteFile) {
            new File(item.getSaveAddress()).delete();
        }
        if (listener != null) {
            listener.onFinished(item);
        }
    }

    private void cancelHandler() {
        if (httpHandler != null) {
            httpHandler.cancel();
            httpHandler = null;
        }
        item.setLengthAdd(0);
    }

    private class ItemCallback extends RequestCallBack<File> {

        @Override
        public void onStart() {
            item.setState(1);
            if (listener != null) {
                listener.onStart(item);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            long now = System.currentTimeMillis();
            if (lastLoadingTime > 0 && now > lastLoadingTime) {
                item.setLengthAdd((current - item.getDownloadLength()) * 1000 / (now - lastLoadingTime));
            }
            lastLoadingTime = now;
            if (total > 0) {
                item.setFileSize(total);
            }
            item.setDownloadLength(current);
            item.setState(1);
            if (listener != null) {
                listener.onLoading(item);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            httpHandler = null;
            long length = responseInfo.result.length();
            item.setFileSize(length);
            item.setDownloadLength(length);
            item.setLengthAdd(0);
            item.setState(4);
            if (listener != null) {
                listener.onCompleted(item);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            httpHandler = null;
            item.setLengthAdd(0);
            // Without a network the item waits to be tried again; otherwise the download failed.
            if (!Logger.isNetworkAvailable(context)) {
                item.setState(3);
                if (listener != null) {
                    listener.onNetworkError(item);
                }
            } else {
                item.setState(5);
                if (listener != null) {
                    listener.onFailed(item);
                }
            }
        }
    }

    public static interface Listener {
        public void onStart(DownloadItem item);

        public void onLoading(DownloadItem item);

        public void onPaused(DownloadItem item);

        public void onStopped(DownloadItem item);

        public void onCompleted(DownloadItem item);

        public void onFinished(DownloadItem item);

        public void onFailed(DownloadItem item);

        public void onNetworkError(DownloadItem item);
    }
}
