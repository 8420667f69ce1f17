// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.InterstitialAD: the ad service is not
// rebuilt, so loadAD() answers onNoAD on the main thread, later; there is never an ad to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private AbstractInterstitialADListener listener;
    private boolean destroyed;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAD(new AdError());
                }
            }
        });
    }

    /** No ad is ever received, so there is nothing to show. */
    public void show() {
    }

    public void closePopupWindow() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
