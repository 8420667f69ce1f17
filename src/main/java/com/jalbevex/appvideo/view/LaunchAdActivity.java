/*
 * Launch ad screen that reads ad settings, removes any fragment held in the page_ad container, and
 * then moves on once to the index screen. A timeout runnable posted in onCreate leads to
 * jumpToIndex, and the launched flag keeps navigation from happening twice.
 */
package com.jalbevex.appvideo.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lidroid.xutils.ViewUtils;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;

/**
 * 启动广告界面
 * 
 */
public class LaunchAdActivity extends BaseActivity {
	int adDuration;
	boolean launched = false;
	Runnable skipRunnable;
	Handler handler;
	int adTypeLaunch;
	SharedPreferences prefs;
	
	final void jumpToIndex() {
		// The pending timeout is removed first so a jump from elsewhere is not repeated when it
		// fires.
		handler.removeCallbacks(skipRunnable);
		if (!launched) {
			launched = true;
			startActivity(new Intent(this, IndexActivity.class));
			this.finish();
		}
	}

	//移除fragment
	private void removeAdFragment() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment adFragment = fragmentManager
					.findFragmentById(R.id.page_ad);
			// c is applied only when a fragment sits in page_ad; the transaction is committed
			// either way, and any exception is swallowed.
			if (adFragment != null) {
				transaction.c(adFragment);
			}
			transaction.commit();
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		immersive = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_launch);
		ViewUtils.inject(this);

		prefs = this.getSharedPreferences("new_setting", this.MODE_PRIVATE);

		// Seconds from preferences are converted to milliseconds, with 3 seconds when no value is
		// stored.
		adDuration = 1000
				* prefs.getInt("setting_launchADTime", 3);
		skipRunnable = new LaunchAdTimeoutRunnable(this);
		handler = new Handler();
		// The timeout runnable is posted 200 ms after creation.
		handler.postDelayed(skipRunnable, 200);
		// Defaults to 0 when no value is stored.
		adTypeLaunch = prefs.getInt("setting_adTypeLaunch", 0);
		removeAdFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back and home are consumed so the ad screen cannot be left by those keys.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
