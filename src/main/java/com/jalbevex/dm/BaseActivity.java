/*
 * Base activity that sets up the status bar through ImmersionBar. It gives subclasses the
 * application's shared HttpUtils, a DbUtils handle and a context reference, all ready once
 * super.onCreate returns. The bar is released again in onDestroy.
 */
package com.jalbevex.dm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseActivity extends FragmentActivity {

    protected BaseApplication app;
    protected HttpUtils http;
    public DbUtils db;
    public Context context;
    /**
     * A subclass can set this to false before super.onCreate runs, which skips the status bar
     * setup.
     */
    protected boolean immersive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (immersive) {
            ImmersionBar bar;
            // Uses dark status bar text where the device supports it; otherwise it sets the status
            // bar to 0.3 alpha.
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                bar = ImmersionBar.with(this);
                bar.statusBarDarkFont(true);
            } else {
                bar = ImmersionBar.with(this);
                bar.statusBarAlpha(0.3f);
            }
            bar.init();
        }

        app = (BaseApplication)getApplication();
        context = this;
        if (http == null) {
            // This is the application's single instance, so these 5000 ms timeouts apply to every
            // other user of it and replace the 3000 ms set by BaseApplication.
            http = app.getHttp();
            http.configCurrentHttpCacheExpiry(0);
            http.configDefaultHttpCacheExpiry(0);
            http.configSoTimeout(5000);
            http.configTimeout(5000);
        }
        if (db == null) {
            db = DbUtils.create(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from releasing the bar are ignored, so onDestroy always finishes.
        try {
            ImmersionBar.with(this).destroy();
        }catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
