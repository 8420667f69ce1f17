// Stand-in for the Baidu ad SDK's com.baidu.mobads.SplashAd: the ad service is not rebuilt, so
// making one (which asks for a splash ad at once) answers onAdFailed on the main thread, later.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad: the ad service is not part of this build");
            }
        });
    }
}
