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
        Log.w("", (new StringBuilder("onAdFailed ")).append(s).toString());
    }

    @Override
    public void onAdReady(AdView adview) {
        Log.w("", (new StringBuilder("onAdReady ")).append(adview).toString());
    }

    @Override
    public void onAdShow(JSONObject jsonobject) {
        Log.w("", (new StringBuilder("onAdShow ")).append(jsonobject.toString()).toString());
    }

    @Override
    public void onAdSwitch() {
        Log.w("", "onAdSwitch");
    }
}
