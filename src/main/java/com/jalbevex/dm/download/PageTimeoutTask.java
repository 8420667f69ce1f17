/*
 * Page-load timeout for the resolving WebView: if the page hasn't finished when this runs, it
 * destroys the view and posts -22 so ParseHandler retries.
 */
package com.jalbevex.dm.download;

class PageTimeoutTask implements Runnable {
    final DownloadTask2.ParseWebViewClient client;

    PageTimeoutTask(DownloadTask2.ParseWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (!this.client.pageFinished) {
            this.client.outer.webView.destroy();
            this.client.outer.webView = null;
            this.client.outer.parseHandler.sendEmptyMessage(-22);
        }
    }
}
