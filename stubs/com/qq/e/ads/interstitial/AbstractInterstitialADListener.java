// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.AbstractInterstitialADListener: onNoAD
// must be given; onADReceive, which this app overrides, does nothing by default.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onNoAD(AdError error);

    public void onADReceive() {
    }
}
