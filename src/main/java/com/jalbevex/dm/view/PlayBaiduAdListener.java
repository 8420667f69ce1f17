/*
 * Handles Baidu interstitial callbacks for the play activity: a ready ad is shown while isBDshow
 * is false, a click sets isBdClick, and a dismissed ad starts loading another through mBDad.
 */
package com.jalbevex.dm.view;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

class PlayBaiduAdListener implements InterstitialAdListener {
    final PlayActivity owner;

    PlayBaiduAdListener(PlayActivity activity) {
        owner = activity;
    }

    @Override
    public void onAdClick(InterstitialAd ad) {
        owner.isBdClick = true;
    }

    @Override
    public void onAdDismissed() {
        owner.mBDad.loadAd();
    }

    @Override
    public void onAdFailed(String reason) {
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdReady() {
        if (owner.mBDad != null)
            try {
                // isBDshow is set after showing, so an ad reloaded on dismissal is not shown while
                // the flag stays true.
                if (!owner.isBDshow) {
                    owner.mBDad.showAd(owner.mContext);
                    owner.isBDshow = true;
                }
            } catch (Exception exception) {
            }
    }
}
