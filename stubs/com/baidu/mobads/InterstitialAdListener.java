// Stand-in for the Baidu ad SDK's com.baidu.mobads.InterstitialAdListener (the callbacks this app implements).
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
