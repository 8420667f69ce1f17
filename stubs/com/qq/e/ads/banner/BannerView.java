// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.BannerView: an empty FrameLayout; the ad
// service is not rebuilt, so loadAD() answers onNoAD on the main thread, later.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private AbstractBannerADListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Refresh interval in seconds; nothing to refresh here. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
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

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
