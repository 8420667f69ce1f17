/*
 * Chrome client for the resolving WebView; its empty onShowCustomView leaves a page's full-screen
 * view request unshown and skips the base handling.
 */
package com.jalbevex.dm.download;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;

class VideoChromeClient extends WebChromeClient {

    final DownloadTask2 task;

    VideoChromeClient(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

    }
}
