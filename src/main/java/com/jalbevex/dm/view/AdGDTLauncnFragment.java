/*
 * Shows a GDT splash ad and relays its present, dismissed and no-ad events to the hosting
 * activity, which must implement SplashListener. The fragment itself is the SplashADListener given
 * to SplashAD, so the SDK calls back into it, and each of those three callbacks forwards to the
 * listener stored in onAttach. Click, exposure and tick callbacks do nothing. Forwarding is
 * wrapped so that a callback arriving while no activity is attached is dropped.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class AdGDTLauncnFragment extends BaseAdFragment implements SplashADListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private SplashListener listener;

    public AdGDTLauncnFragment() {
    }

    public static AdGDTLauncnFragment newInstance() {
        Bundle args = new Bundle();
        AdGDTLauncnFragment fragment = new AdGDTLauncnFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onADClicked() {
    }

    @Override
    public void onADDismissed() {

        // After onDetach the listener is null; the resulting exception is caught, so a late SDK
        // callback does nothing.
        try {
            listener.onADDismissed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADPresent() {

        try {
            listener.onADPresent();
        } catch (Exception e) {
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement SplashListener.
        listener = (SplashListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_ad_gdt_launch, container, false);
        splashContainer = (ViewGroup) result.findViewById(R.id.splash_container);
        // The container and this fragment, as listener, are handed to the SplashAD constructor; no
        // separate load call is made in this class.
        splashAd = new SplashAD(getActivity(), splashContainer, "GDT_APP_ID", "GDT_SPLASH_POS_ID", this);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach fall into the catch in each forwarding
        // method.
        listener = null;
    }

    @Override
    public void onNoAD(AdError adError) {
        try {
            // The AdError is passed on to the activity unchanged.
            listener.onNoAD(adError);
        } catch (Exception e) {
        }
    }

    public interface SplashListener {
        void onADPresent();

        void onADDismissed();

        void onNoAD(AdError error);
    }


}
