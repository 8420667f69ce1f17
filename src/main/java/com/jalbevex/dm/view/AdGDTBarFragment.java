/*
 * Loads a GDT banner into the bannerContainer view of its layout and destroys it in onDestroy.
 * onCreateView must look up bannerContainer before initBanner runs, because initBanner adds the
 * new BannerView to that container. loadAD is then called on the view that initBanner stored.
 * Banner events go to an AdGDTBannerListener built around this fragment.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevex.dm.BaseAdFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.Logger;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

public class AdGDTBarFragment extends BaseAdFragment implements View.OnClickListener {

    BannerView bannerView;
    ViewGroup bannerContainer;

    public AdGDTBarFragment() {
    }

    public static AdGDTBarFragment newInstance() {
        Bundle args = new Bundle();
        AdGDTBarFragment fragment = new AdGDTBarFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requires bannerContainer to be set and an attached activity for the BannerView constructor.
     */
    private void initBanner() {

        Logger.log("onGDTBAR");
        // A view made again for the same fragment replaces the banner of the last one.
        if (this.bannerView != null) {
            this.bannerView.destroy();
        }
        this.bannerView = new BannerView(this.getActivity(), ADSize.BANNER, "GDT_APP_ID", "GDT_BANNER_POS_ID");
        this.bannerView.setRefresh(30);
        this.bannerView.setADListener(new AdGDTBannerListener(this));
        this.bannerContainer.addView(this.bannerView);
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
        View view = inflater.inflate(R.layout.fragment_ad_gdt_bar, container, false);
        this.bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        // An exception from building or loading the banner is logged by its message, and the view
        // is still returned without a loaded banner.
        try {
            initBanner();
            this.bannerView.loadAD();
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // bannerView is null when initBanner failed, so destroy is skipped; after a successful
        // destroy the field is cleared.
        if (this.bannerView != null) {
            try {
                this.bannerView.destroy();
                this.bannerView = null;
            } catch (Exception e) {

            }
        }
    }


}
