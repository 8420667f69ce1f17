/*
 * Receives Baidu banner ad callbacks for an AdBDBarFragment, which it stores but never calls.
 * Click and close do nothing, while failure, ready, show and switch are only logged.
 */
package com.jalbevex.dm.view;

import android.util.Log;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.jalbevex.dm.download.Logger;

import org.json.JSONObject;

class AdBDBarListener
        implements AdViewListener {
    final AdBDBarFragment owner;

    AdBDBarListener(AdBDBarFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAdClick(JSONObject info) {
    }

    @Override
    public void onAdClose(JSONObject info) {
    }

    @Override
    public void onAdFailed(String reason) {
        Logger.log("onAdFailed");
        // The failure reason goes only to logcat under an empty tag; Logger records just the event
        // name.
        Log.w("", "onAdFailed " + reason);
    }

    @Override
    public void onAdReady(AdView adView) {
        Log.w("", "onAdReady " + adView);
    }

    @Override
    public void onAdShow(JSONObject info) {
        Log.w("", "onAdShow " + info.toString());
    }

    @Override
    public void onAdSwitch() {
        Log.w("", "onAdSwitch");
    }
}
