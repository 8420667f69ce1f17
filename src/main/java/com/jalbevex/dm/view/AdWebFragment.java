package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Ad slot that shows the app's own ad page (pageAd.php) in a WebView, for ad type 2.
 */
public class AdWebFragment extends BaseAdFragment {
    public static final String URL = "url";
    WebView webView;

    public AdWebFragment() {
    }

    /**
     * The url travels in the arguments Bundle so that it survives re-creation of the fragment.
     */
    public static AdWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        AdWebFragment fragment = new AdWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_web, container, false);
        webView = (WebView) view.findViewById(R.id.ad_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(getArguments().getString(URL));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
                webView = null;
            } catch (Exception e) {
            }
        }
    }
}
