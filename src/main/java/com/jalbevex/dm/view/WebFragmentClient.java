/*
 * WebView client for the web fragment. Links load inside the same view, and SSL errors cancel the
 * load.
 */
package com.jalbevex.dm.view;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class WebFragmentClient extends WebViewClient {

	final WebFragment fragment;

	WebFragmentClient(WebFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// refuse pages whose certificate could not be verified
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true makes the view handle every link itself instead
		// of passing it to another app.
		view.loadUrl(url);
		return true;
	}

}
