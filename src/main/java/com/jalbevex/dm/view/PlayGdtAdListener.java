/*
 * Listens for the play activity's GDT interstitial: an arriving ad is shown immediately through
 * mGDTad with any exception ignored, and a no-ad result is only logged.
 */
package com.jalbevex.dm.view;

import com.jalbevex.dm.download.Logger;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.comm.util.AdError;

class PlayGdtAdListener extends AbstractInterstitialADListener {
    final PlayActivity owner;

    PlayGdtAdListener(PlayActivity activity) {
        owner = activity;
    }

    @Override
    public void onADReceive() {
        try {
            owner.mGDTad.show();
        } catch (Exception exception) {
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Logger.log("onNoAD");
    }
}
