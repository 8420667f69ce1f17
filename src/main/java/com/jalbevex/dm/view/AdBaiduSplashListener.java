/*
 * Passes splash ad callbacks to the launch fragment it was built with. A dismissal after the ad
 * was shown calls notifyDismissedIfShown, a failed load calls notifyDismissed, and a click or a
 * present event only writes a log line.
 */
package com.jalbevex.dm.view;

import android.util.Log;

import com.baidu.mobads.SplashAdListener;

class AdBaiduSplashListener implements SplashAdListener {

	final AdBDLauncnFragment fragment;

	AdBaiduSplashListener(AdBDLauncnFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onAdClick() {
		Log.i("RSplashActivity", "onAdClick");
	}

	@Override
	public void onAdDismissed() {
		Log.i("RSplashActivity", "onAdDismissed");
		fragment.notifyDismissedIfShown();
	}

	@Override
	public void onAdFailed(String reason) {
		Log.i("RSplashActivity", "onAdFailed");
		fragment.notifyDismissed();
	}

	@Override
	public void onAdPresent() {
		Log.i("RSplashActivity", "onAdPresent");
	}

}
