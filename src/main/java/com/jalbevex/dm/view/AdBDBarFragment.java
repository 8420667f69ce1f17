/*
 * Shows a Baidu banner ad pinned to the bottom of the fragment's inflated RelativeLayout, creating
 * it in onCreateView and releasing it in onDestroy. The AdView is kept in a field so onDestroy can
 * destroy it and drop the reference. Banner events go to an AdBDBarListener built around this
 * fragment.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;

public class AdBDBarFragment extends BaseAdFragment {
    AdView adView;

    public AdBDBarFragment() {
    }

    public static AdBDBarFragment newInstance() {
        Bundle args = new Bundle();
        AdBDBarFragment fragment = new AdBDBarFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout localRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_ad_bd_bar, container, false);

        // If any step of building the banner throws, the exception is dropped and the inflated
        // layout is still returned, only without an ad view in it.
        try {


            AdSettings.setKey(new String[]{"baidu", "中 国 "});
            this.adView = new AdView(getActivity(), "BAIDU_BANNER_AD_ID");
            this.adView.setListener(new AdBDBarListener(this));
            // Full width, wrapped height and ALIGN_PARENT_BOTTOM keep the banner on the bottom
            // edge of the layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            localRelativeLayout.addView(this.adView, params);
        } catch (Exception e) {
        }


        return localRelativeLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when creation failed in onCreateView, so destroy is skipped in that
        // case.
        if (adView != null) {
            try {
                adView.destroy();
                adView = null;
            } catch (Exception e) {

            }
        }
    }


}
