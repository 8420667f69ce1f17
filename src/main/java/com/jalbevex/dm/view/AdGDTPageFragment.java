/*
 * Loads a GDT interstitial ad each time the fragment becomes visible to the user, reusing a single
 * InterstitialAD created on first use. setUserVisibleHint triggers loadInterstitial, which sets a
 * fresh listener and calls loadAD. onDestroy closes the popup, destroys the ad and clears the
 * field.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;
import com.qq.e.ads.interstitial.InterstitialAD;

public class AdGDTPageFragment extends BaseAdFragment implements View.OnClickListener {
    InterstitialAD interstitialAd;

    public AdGDTPageFragment() {
    }


    /**
     * Creates the ad lazily on the first call, tied to the activity of that moment; later calls
     * return the same object.
     */
    private InterstitialAD getInterstitialAd() {
        if (this.interstitialAd == null) {
            this.interstitialAd = new InterstitialAD(getActivity(), "GDT_APP_ID", "GDT_INTERSTITIAL_POS_ID");
        }
        return this.interstitialAd;
    }

    private void loadInterstitial() {
        // The next line reads the field directly, which works only because getInterstitialAd has
        // just filled it. Every load installs a new listener in place of the previous one.
        getInterstitialAd().setADListener(new AdGDTInterstitialListener(this));
        this.interstitialAd.loadAD();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_gdt_page, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The field is non-null only if a load was requested while visible; any exception
            // while closing or destroying is swallowed so onDestroy finishes.
            if (this.interstitialAd != null) {
                this.interstitialAd.closePopupWindow();
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before it is attached: there is no activity for the ad
        // yet.
        if (isVisibleToUser && getActivity() != null) {
            loadInterstitial();
        }
    }


}
