// Stand-in for the Baidu ad SDK's com.baidu.mobads.InterstitialAd: the ad service is not rebuilt,
// so loadAd() answers onAdFailed on the main thread, later; there is never an ad to show.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailed("no ad: the ad service is not part of this build");
                }
            }
        });
    }

    /** No ad is ever ready, so there is nothing to show. */
    public void showAd(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
