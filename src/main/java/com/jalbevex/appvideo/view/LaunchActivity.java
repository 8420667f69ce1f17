/*
 * Splash screen that waits a configured number of seconds while fetching remote settings, then
 * moves on once to either the launch ad screen or the index screen. jumpToNext picks the
 * destination from the stored ad time, and the launched flag makes it navigate at most once.
 */
package com.jalbevex.appvideo.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.dm.R;

/**
 * 启动界面
 * 
 */
public class LaunchActivity extends BaseActivity {
	int splashDuration;
	boolean launched = false;
	Runnable skipRunnable;
	Handler handler;
	HttpHandler spareRequest;
	HttpHandler spareRequest2;
	SharedPreferences prefs;
	HttpHandler settingRequest;//用于拉取设置的异步请求器

	final void jumpToNext() {
		// Removes the pending timeout so it cannot fire after a jump triggered by other means.
		handler.removeCallbacks(skipRunnable);
		if (!launched) {
			launched = true;
			// A nonzero stored ad time routes to the ad screen; zero or no value goes straight to
			// the index.
			if (prefs.getInt("setting_launchADTime", 0) != 0) {
				openLaunchAd();
			} else {
				openIndex();
			}
		}
	}

	private void openIndex() {
		startActivity(new Intent(this, IndexActivity.class));
		this.finish();
	}

	private void openLaunchAd() {
		startActivity(new Intent(this, LaunchAdActivity.class));
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		immersive = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		ViewUtils.inject(this);

		prefs = this.getSharedPreferences("new_setting", this.MODE_PRIVATE);

		// The stored value is in seconds; with no value the default 3 gives 3000 ms.
		splashDuration = 1000 * prefs.getInt("setting_launchTime", 3);
		skipRunnable = new LaunchTimeoutRunnable(this);
		handler = new Handler();
		handler.postDelayed(skipRunnable, splashDuration);
		// The settings response goes to LaunchSettingHandler; the handle is kept so onDestroy can
		// cancel it.
		settingRequest = new BaseLoader(this, http, new LaunchSettingHandler(this))
				.loadUrl("http://data.app.example/appdata/setting.php?from=google&");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (spareRequest != null) {
			spareRequest.cancel();
		}
		if(spareRequest2!=null){
			spareRequest2.cancel();
		}
		if (settingRequest!= null) {
			settingRequest.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back and home key events are consumed so the splash cannot be left by those keys.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
