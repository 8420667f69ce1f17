/*
 * Builds the ad view's core from a POFactory, using arguments held by the enclosing owner, and
 * assigns it to adViewCore. It then passes on a stored media listener and carries out a pending
 * render.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class NativeExpressADView$1$1 implements Runnable {
   private NativeExpressADView$1 owner;
   private POFactory poFactory;

   NativeExpressADView$1$1(NativeExpressADView$1 owner, POFactory factory) {
      this.owner = owner;
      this.poFactory = factory;
   }

   public void run() {
      try {
         // A null factory skips creation, but the finally block still runs.
         if(this.poFactory != null) {
            this.owner.adView.adViewCore = this.poFactory.getNativeExpressADView(this.owner.firstCoreArg, this.owner.secondCoreArg, this.owner.adView, this.owner.fourthCoreArg, this.owner.fifthCoreArg, this.owner.sixthCoreArg, this.owner.seventhCoreArg, this.owner.eighthCoreArg);
            NativeExpressADView.access$900(this.owner.adView, true);
            if(this.owner.adView.mediaListener != null) {
               // Passes the stored listener through setMediaListener again now that adViewCore is
               // assigned.
               this.owner.adView.setMediaListener(this.owner.adView.mediaListener);
            }

            // A render flagged earlier through pendingRender is performed here.
            if(this.owner.adView.pendingRender) {
               this.owner.adView.render();
            }
         }
      } catch (Throwable e) {
         GDTLogger.e("Exception while init Native Express AD View Core", e);
      } finally {
         // Runs whether creation succeeded, threw or was skipped, so access$900 is always called
         // with true.
         NativeExpressADView.access$900(this.owner.adView, true);
      }

   }
}
