/*
 * Shows the page of a Web object passed in its arguments in a web view; the back control walks the
 * history or closes the activity. onCreate reads the arguments before onCreateView builds the
 * view, so newInstance must be given them, and without a Web object no page is loaded. A page's
 * full-screen video moves into a separate container while the orientation flips, and returns when
 * the video ends; the web view is destroyed along with the fragment.
 */
package com.jalbevex.dm.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Web;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebFragment extends BaseFragment {
    @ViewInject(R.id.webview)
    private WebView mWebView;// 网页部分的view
    @ViewInject(R.id.webview_videoContainer)
    private FrameLayout mVideoContainer;
    @ViewInject(R.id.titlebar_title)
    private TextView mTitleTxt;// 标题
    @ViewInject(R.id.titlebar_left)
    private LinearLayout mTitleLeft;// 左上角返回布局
    @ViewInject(R.id.titlebar_edit)
    private TextView mTitleEdit;
    private View mView;// 主界面视图，加载layout
    /**
     * Saved by onShowCustomView and called in onHideCustomView so the page learns its custom view
     * has closed.
     */
    private IX5WebChromeClient.CustomViewCallback mCallBack;
    private Web mWeb;// web对象，传递的值
    /**
     * Set from the isHideBack argument; true hides the back control while it keeps its space,
     * since it is INVISIBLE rather than GONE.
     */
    private boolean isHideBack = false;

    /**
     * 切换横竖屏
     */
    private void fullScreen() {
        // 竖屏时切换为横屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The new orientation depends on the current one, so the calls on entering and leaving
            // a custom view pair up: a portrait start turns landscape for the video and portrait
            // again afterwards.
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {// 否则切换为竖屏
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getBoolean gives false for a missing key; with no arguments both reads throw, so the
            // catch leaves isHideBack false and mWeb null.
            isHideBack = getArguments().getBoolean("isHideBack");
            mWeb = (Web) getArguments().getSerializable("baseObject");
        } catch (Exception e) {
            isHideBack = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        ViewUtils.inject(this, mView);
        mTitleEdit.setVisibility(View.INVISIBLE);
        if (mWeb != null)
            mTitleTxt.setText(mWeb.getTitle());
        // Full-screen and keep-screen-on are set on the whole activity window, and this fragment
        // never clears them.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow()// 保持常亮屏
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isHideBack) {
            mTitleLeft.setVisibility(View.INVISIBLE);
        } else {
            mTitleLeft.setVisibility(View.VISIBLE);
        }
        if (mWeb != null) {
            if (!mWeb.getTitle().equals("")) {
                mTitleTxt.setText(mWeb.getTitle());
            }
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setPluginsEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            mWebView.setWebChromeClient(new VideoChromeClient());
            /**
             * 伪造UA Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1
             */
            settings.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");

            // Cookies, third-party ones included for this view, are accepted through the SDK's
            // process-wide CookieManager.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);

            // 2：兼容模式，允许图片、音视频等被动混合内容，阻止脚本等主动混合内容
            settings.setMixedContentMode(2);
            // Loading starts only after all settings and both clients are in place.
            mWebView.setWebViewClient(new WebFragmentClient(this));
            mWebView.loadUrl(mWeb.getUrl());
        }
        return mView;
    }

    /**
     * The arguments should hold an isHideBack boolean and a serializable Web under baseObject, the
     * keys onCreate reads.
     */
    public static WebFragment newInstance(Bundle arguments) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 关闭事件
     *
     * @param v
     */
    @OnClick(R.id.titlebar_left)
    public void onCloseClick(View v) {
        if (mWebView != null) {
            // With history, a single tap calls goBack while canGoBack stays true, heading for the
            // first page; only when there is no history does the tap close the activity.
            boolean canGoBack = mWebView.canGoBack();
            if (canGoBack) {
                while (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy and nulled so later close taps finish the
        // activity; if destroy throws, the field stays set.
        if (mWebView != null) {
            try {
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 全屏类
     *
     */
    private class VideoChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
            // The page's video view goes into mVideoContainer, which onHideCustomView empties with
            // removeAllViews.
            fullScreen();
            mWebView.setVisibility(View.GONE);
            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addView(view);
            mCallBack = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // This flips the orientation again, undoing the flip made in onShowCustomView.
            fullScreen();
            // mCallBack is null only if no custom view was shown yet; it is never cleared, so
            // another hide without a show calls the old callback again.
            if (mCallBack != null)
                mCallBack.onCustomViewHidden();
            mWebView.setVisibility(View.VISIBLE);
            mVideoContainer.removeAllViews();
            mVideoContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }
    }

}
