/*
 * Hosts a Baidu splash ad in the layout's splash_container and tells the attached activity when
 * the ad counts as dismissed. The hosting activity must implement DismissListener; onAttach stores
 * it and onDetach clears it. The adShown flag is shared between the lifecycle methods and
 * notifyDismissedIfShown: onPause clears it, and onResume and the first notify call set it, so
 * only a second signal without a pause in between reports the dismissal.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;

public class AdBDLauncnFragment extends BaseAdFragment {
    public boolean adShown = false;
    private DismissListener dismissListener;

    public AdBDLauncnFragment() {
    }

    public static AdBDLauncnFragment newInstance() {
        Bundle args = new Bundle();
        AdBDLauncnFragment fragment = new AdBDLauncnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first call while adShown is false only sets the flag, and a call while it is true
     * notifies the listener. For example, with the flag false a call sets it to true and reports
     * nothing, and a second call then triggers onBDADDismissed. With no listener (before attach or
     * after detach), the exception is caught and nothing happens.
     */
    final void notifyDismissedIfShown() {
        try {
            if (adShown) {
                this.dismissListener.onBDADDismissed();
            } else {
                adShown = true;
            }


        } catch (Exception e) {
        }
    }


    /**
     * Reports dismissal without checking adShown; a null listener outside the attached period is
     * caught and ignored.
     */
    final void notifyDismissed() {
        try {
            this.dismissListener.onBDADDismissed();
        } catch (Exception e) {
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // DismissListener.
        dismissListener = (DismissListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ad_bd_launch, container, false);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.splash_container);
        AdBaiduSplashListener listener = new AdBaiduSplashListener(this);
        // The SplashAd object is not kept in a field; it draws into relativeLayout and reports
        // through the listener, which holds this fragment.
        new SplashAd(getActivity(), relativeLayout, listener, "BAIDU_SPLASH_AD_ID", true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the next onResume does not report a dismissal.
        adShown = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This branch runs only when no onPause cleared the flag since it was last set;
        // notifyDismissedIfShown then finds it true and notifies. Either way the flag ends true.
        if (adShown) {
            notifyDismissedIfShown();
        }
        adShown = true;
    }

    public interface DismissListener {
        void onBDADDismissed();
    }


}
