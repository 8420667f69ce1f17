// Stand-in for the Baidu ad SDK's com.baidu.mobads.SplashAdListener (the callbacks this app implements).
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
