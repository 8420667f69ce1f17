package com.jalbevex.dm.view;

import android.util.Log;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.jalbevex.dm.download.Logger;

import org.json.JSONObject;

/**
 * Only logs banner ad events; click and close are ignored.
 */
class AdBDBarListener
        implements AdViewListener {
    final AdBDBarFragment owner;

    AdBDBarListener(AdBDBarFragment adbdbarfragment) {
        owner = adbdbarfragment;
    }

    @Override
    public void onAdClick(JSONObject jsonobject) {
    }

    @Override
    public void onAdClose(JSONObject jsonobject) {
    }

    /**
     * Writes the failure reason to both Logger and logcat.
     */
    @Override
    public void onAdFailed(String s) {
        Logger.log("onAdFailed");
        Log.w("", "onAdFailed " + s);
    }

    @Override
    public void onAdReady(AdView adview) {
        Log.w("", "onAdReady " + adview);
    }

    @Override
    public void onAdShow(JSONObject jsonobject) {
        Log.w("", "onAdShow " + jsonobject.toString());
    }

    @Override
    public void onAdSwitch() {
        Log.w("", "onAdSwitch");
    }
}
