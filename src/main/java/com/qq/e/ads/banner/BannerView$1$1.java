/*
 * Builds the enclosing BannerView's banner core from a POFactory, attaches an adapter listener and
 * the core's view, reapplies settings saved before the core existed, then replays queued loadAD
 * requests. Errors are logged rather than rethrown, and access$900 is called with true in the
 * finally block whatever happens.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerView$1$1 implements Runnable {
    private BannerView$1 outer;
    private POFactory factory;

    BannerView$1$1(BannerView$1 outer, POFactory aPOFactory) {
        this.outer = outer;
        this.factory = aPOFactory;
    }

    @Override
    public void run() {
        try {
            // With a null factory nothing is built, but the finally block still runs.
            if (this.factory != null) {
                this.outer.bannerView.bannerCore = this.factory.getBannerView(this.outer.activity, this.outer.adSize, this.outer.appId, this.outer.posId);
                this.outer.bannerView.bannerCore.setAdListener(this.outer.bannerView.new ADListenerAdapter((byte) 0));
                this.outer.bannerView.addView(this.outer.bannerView.bannerCore.getView());
                BannerView.access$900(this.outer.bannerView, true);
                // Only non-null stored settings are passed on, so unset options keep the core's
                // own defaults.
                if (this.outer.bannerView.downConfirmPolicy != null) {
                    this.outer.bannerView.setDownConfirmPilicy(this.outer.bannerView.downConfirmPolicy);
                }
                if (this.outer.bannerView.refresh != null) {
                    this.outer.bannerView.setRefresh(this.outer.bannerView.refresh);
                }
                if (this.outer.bannerView.rollAnimation != null) {
                    this.outer.bannerView.setRollAnimation(this.outer.bannerView.rollAnimation);
                }
                if (this.outer.bannerView.showClose != null) {
                    this.outer.bannerView.setShowClose(this.outer.bannerView.showClose);
                }
                // run the pending loadAD requests
                while (this.outer.bannerView.pendingLoadCount-- > 0) {
                    this.outer.bannerView.loadAD();
                }
            }
        } catch (Throwable t) {
            // Any Throwable skips the remaining setup steps.
            GDTLogger.e("Exception while init Banner Core", t);
        } finally {
            BannerView.access$900(this.outer.bannerView, true);
        }
    }
}
