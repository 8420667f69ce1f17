package com.jalbevex.dm.view;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

/**
 * Shows the list interstitial at most once per fragment, tracked by interstitialShown.
 */
class BaiduAdListener implements InterstitialAdListener {
    final ListFragment owner;

    BaiduAdListener(ListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAdClick(InterstitialAd ad) {
    }

    @Override
    public void onAdDismissed() {
        // Loads the next ad after dismissal. Because interstitialShown stays true, onAdReady will
        // not show it automatically.
        owner.baiduInterstitial.loadAd();
    }

    @Override
    public void onAdFailed(String reason) {
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdReady() {
        if (owner.baiduInterstitial != null)
            try {
                if (!owner.interstitialShown) {
                    owner.baiduInterstitial.showAd(owner.getActivity());
                    owner.interstitialShown = true;
                }
            } catch (Exception exception) {
            }
    }
}
