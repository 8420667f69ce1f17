/*
 * Splash screen that runs a timeout alongside an update check and a settings request, then leaves
 * for the next screen. onCreate reads the wait time from the "new_setting" preferences, starts
 * both requests and posts LaunchStartTask after that delay. jumpToNext is the exit point: it
 * removes the timeout and, only on its first call, opens LaunchAdActivity when an ad time is set
 * or IndexActivity otherwise, finishing the splash either way.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.UpdateManager;
import com.jalbevex.dm.model.LoaderModel;

public class LaunchActivity extends BaseActivity {
    Handler handler;
    int delayMillis;
    Runnable timeoutTask;
    UpdateManager updateManager;
    HttpHandler updateRequest;
    HttpHandler preloadRequest;
    HttpHandler settingRequest;
    SharedPreferences prefs;
    /**
     * Set on the first jumpToNext so later calls do not open a second screen.
     */
    boolean jumped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ViewUtils.inject(this);
        prefs = getSharedPreferences("new_setting", MODE_PRIVATE);
        // Stored in seconds with a default of 3, so with no saved value the timeout fires after
        // 3000 ms.
        delayMillis = prefs.getInt("setting_launchTime", 3) * 1000;
        updateManager = new UpdateManager(this, http, false);
        updateRequest = updateManager.checkUpdate();
        timeoutTask = new LaunchStartTask(this);
        handler = new Handler();
        handler.postDelayed(timeoutTask, delayMillis);
        updateManager.setCallback(new LaunchActivityHandler(this));
        settingRequest = new LoaderModel(this, http, new LaunchHandler(this)).LoadData("http://sdata.example/appdata/setting.php");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed early (a rotation makes a new one) leaves no timeout of its own.
        handler.removeCallbacks(timeoutTask);
        // The null checks skip requests that were never started.
        if (updateRequest != null) {
            updateRequest.cancel();
        }
        if (preloadRequest != null) {
            preloadRequest.cancel();
        }
        if (settingRequest != null) {
            settingRequest.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed here, so these keys do not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    final void jumpToNext() {
        // The timeout is removed first, so a call from another path keeps it from firing later.
        handler.removeCallbacks(timeoutTask);
        if (!jumped) {
            jumped = true;
            // A nonzero "setting_launchADTime" leads to the ad screen; 0 or no saved value goes
            // straight to IndexActivity.
            if (prefs.getInt("setting_launchADTime", 0) != 0) {
                openAd();
            } else {
                openIndex();
            }
        }
    }

    private void openIndex() {
        Intent intent = new Intent(LaunchActivity.this, IndexActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private void openAd() {
        Intent intent = new Intent(LaunchActivity.this, LaunchAdActivity.class);
        startActivity(intent);
        finish();
    }
}
