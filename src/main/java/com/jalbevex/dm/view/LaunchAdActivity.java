/*
 * Shows a launch ad for a time read from settings, then opens IndexActivity. onCreate reads the
 * timeout and the ad type from the "new_setting" preferences, posts a LaunchAdFinisher for that
 * delay, and puts the chosen ad fragment into page_ad. The GDT and Baidu fragments report back
 * through the two listener interfaces. Their dismiss and no-ad callbacks all call skipToIndex.
 * skipToIndex cancels the pending timeout and uses the finished flag so that IndexActivity is
 * started once and this activity is closed.
 */
package com.jalbevex.dm.view;

import android.content.Context;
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
import com.jalbevex.dm.model.Constants;
import com.qq.e.comm.util.AdError;

public class LaunchAdActivity extends BaseActivity implements AdBDLauncnFragment.DismissListener,AdGDTLauncnFragment.SplashListener
{

	/**
	 * Set in onCreate from a setting stored in seconds: the default 3 gives 3000 ms.
	 */
	int launchAdTimeMs;
	int adType;
	Runnable adTimeoutTask;
	Handler handler;
	/**
	 * Guards skipToIndex so that several callbacks arriving close together start IndexActivity
	 * only once.
	 */
	boolean finished=false;
	SharedPreferences settings;

	private void loadAdFragment() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment f = fm.findFragmentById(R.id.page_ad);
			// Any fragment already in page_ad is removed in the same transaction as the new ad.
			if (f != null) {
				transaction.remove(f);
			}
			// If adType matches none of the three constants, no ad fragment is added and only the
			// posted timeout task remains pending.
			if (adType == Constants.AD_TYPE_GDT) {
				transaction.replace(R.id.page_ad, AdGDTLauncnFragment.newInstance());
			}
			else if (adType == Constants.AD_TYPE_WEB) {
				transaction.replace(R.id.page_ad, AdWebFragment.newInstance("http://data.example/appdata/pageAd.php?type=adLaunch"));
			}
			else if (adType == Constants.AD_TYPE_BD) {
				transaction.replace(R.id.page_ad, AdBDLauncnFragment.newInstance());
			}
			transaction.commit();
		}

		catch (Exception e)
		{

		}
	}

	final void skipToIndex() {
		// The timeout is cancelled on every call, before the finished check, so it cannot fire
		// after the activity has moved on.
		handler.removeCallbacks(adTimeoutTask);       
		if (!finished) {
			finished = true;
			Intent intent = new Intent(this, IndexActivity.class);    
			startActivity(intent);
			this.finish();	
		}

	}

	@Override
	public void onADDismissed() {
		skipToIndex();
	}

	@Override
	public void onADPresent() {
	}

	@Override
	public void onBDADDismissed() {
		skipToIndex();
	}

	public void onBDADPresent() {
	}

	public void onBDNoAD(String reason) {
		skipToIndex();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_launch);
		ViewUtils.inject(this);
		settings = getSharedPreferences("new_setting", Context.MODE_PRIVATE);
		// For example, a stored value of 5 gives 5000 ms.
		launchAdTimeMs = settings.getInt("setting_launchADTime",3) * 1000;
		adTimeoutTask = new LaunchAdFinisher(this);
		// The handler and timeout task are created before loadAdFragment because the ad callbacks
		// reach skipToIndex, which uses both.
		handler = new Handler();
		handler.postDelayed(adTimeoutTask, launchAdTimeMs);
		adType = settings.getInt("setting_adTypeLaunch", 0);
		loadAdFragment();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// Returning true consumes these keys so they are not passed to the base class while the ad
		// is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME) {			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onNoAD(AdError error) {
		skipToIndex();
	}



	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
