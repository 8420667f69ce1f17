/*
 * Passes a successful URL check to M3u8Handler as message 31, packing the content type and URL
 * into a two-element array in that order.
 */
package com.jalbevex.dm.download;

import android.os.Message;

class ParseSuccessCallback implements UrlChecker.SuccessListener {

    final DownloadTask2 task;

    ParseSuccessCallback(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String contentType, String url) {
        Message msg = new Message();
        msg.what = 31;
        msg.obj = new String[]{contentType, url};
        task.m3u8Handler.sendMessage(msg);
    }
}
