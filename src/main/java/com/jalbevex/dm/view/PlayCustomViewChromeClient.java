/*
 * Chrome client for the play loader's web view; its only override ignores the custom-view request
 * and never calls the callback it is given.
 */
package com.jalbevex.dm.view;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;

 class PlayCustomViewChromeClient extends WebChromeClient {
    final PlayActivity.PlayLoader owner;

    PlayCustomViewChromeClient(PlayActivity.PlayLoader loader) {
        owner = loader;
    }

    // 不显示网页的全屏视图
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
    }
}
