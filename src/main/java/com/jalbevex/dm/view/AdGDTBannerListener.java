/*
 * Banner ad listener for the bar fragment that only writes a log line when an ad arrives or when
 * none is available. Neither callback touches the fragment.
 */
package com.jalbevex.dm.view;

import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.comm.util.AdError;
import com.jalbevex.dm.download.Logger;

class AdGDTBannerListener extends AbstractBannerADListener {

	final AdGDTBarFragment fragment;

	AdGDTBannerListener(AdGDTBarFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onADReceiv() {
    	try {
			Logger.log("BannerView onADReceiv");
    	} catch (Exception e) {
		}
    }

	@Override
	public void onNoAD(AdError error) {
		Logger.log("BannerView onNoAD");
	}


}
