/*
 * Listens for the list fragment's GDT interstitial: a received ad is shown at once through the
 * fragment's gdtInterstitial, and a missing ad is only logged.
 */
package com.jalbevex.dm.view;

import com.jalbevex.dm.download.Logger;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.comm.util.AdError;

class ListGdtAdListener extends AbstractInterstitialADListener {
    final ListFragment owner;

    ListGdtAdListener(ListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onADReceive() {
        Logger.log("mGDTad list onADReceive()");
        try {
            // Any exception thrown by show is swallowed, so a failed display leaves the list as it
            // was.
            owner.gdtInterstitial.show();
        } catch (Exception exception) {
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Logger.log("mGDTad list onNoAD");
    }
}
