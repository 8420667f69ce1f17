/*
 * Shows the page fragment's interstitial ad as soon as one is received. A no-ad result is ignored.
 */
package com.jalbevex.dm.view;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.comm.util.AdError;

class AdGDTInterstitialListener extends AbstractInterstitialADListener {

	final AdGDTPageFragment fragment;

	AdGDTInterstitialListener(AdGDTPageFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onADReceive() {
    	try {
    		// interstitialAd is read when this callback runs, so it must be assigned before the ad
    		// arrives. Any exception thrown by show is caught here.
    		fragment.interstitialAd.show();
    	} catch (Exception e) {
		}
    }

	@Override
	public void onNoAD(AdError error) {

	}


}
