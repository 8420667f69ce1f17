package com.jalbevex.dm.view;

 /**
  * Parse timeout: if the page has not finished, the web view is destroyed and a web re-parse
  * (ON_WEBPARSE_ERROR) is requested, which counts as one attempt.
  */
 class PlayParseTimeoutRunnable implements Runnable {
    final PlayActivity.ParseWebViewClient owner;

    PlayParseTimeoutRunnable(PlayActivity.ParseWebViewClient client) {
        owner = client;
    }

    @Override
    public void run() {
        if (!owner.isPageFinished) {
            owner.activity.mWebView.destroy();
            owner.activity.mWebView = null;
            owner.activity.mHandler.sendEmptyMessage(PlayActivity.ON_WEBPARSE_ERROR);
        }
    }
}
