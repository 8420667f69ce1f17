/*
 * Handles the launch activity's loader messages and acts only on LOAD_DATA_SUCCESS, whose JSON
 * settings for launch timing and for the bar, button, play and list ads are copied into the
 * activity's shared preferences. Every key is saved under its JSON name prefixed with setting_.
 * Every other message code goes to the default branch and is dropped, so the stored settings
 * change only when a success message parses.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.model.LoaderModel;

import org.json.JSONException;
import org.json.JSONObject;

 class LaunchHandler extends Handler {
    final LaunchActivity owner;

     LaunchHandler(LaunchActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        default:
            break;

        // LOAD_DATA_SUCCESS carries the launch settings as a JSON string. Each key falls back to its
        // default when absent or not numeric.
        case LoaderModel.LOAD_DATA_SUCCESS:
            try {
                // obj must be the response string; a malformed string throws JSONException before
                // anything is written, so previously saved settings stay as they were.
                JSONObject json = new JSONObject((String)message.obj);
                // Example: a body of {"launchTime":5} stores setting_launchTime as 5, and every
                // other key gets its default, such as 4 for setting_launchADTime and 240 for
                // setting_listAdTime.
                int launchTime = json.optInt("launchTime", 2);
                int launchAdTime = json.optInt("launchADTime", 4);
                int barAd = json.optInt("barAd", 1);
                int buttonAd = json.optInt("buttonAd", 1);
                int adTypeLaunch = json.optInt("adTypeLaunch", 0);
                int adTypeBar = json.optInt("adTypeBar", 0);
                int adTypeButton = json.optInt("adTypeButton", 1);
                int playAd = json.optInt("playAd", 1);
                int playAdTime = json.optInt("playAdTime", 24);
                int playAdType = json.optInt("playAdType", 0);
                int playAdAutoHideTime = json.optInt("playAdAutoHideTime", 0);
                int listAd = json.optInt("listAd", 1);
                int listAdTime = json.optInt("listAdTime", 240);
                int listAdType = json.optInt("listAdType", 0);
                // Each key is committed in its own edit and written synchronously one after
                // another, so a failure partway leaves only the earlier keys updated.
                owner.prefs.edit().putInt("setting_launchTime", launchTime).commit();
                owner.prefs.edit().putInt("setting_launchADTime", launchAdTime).commit();
                owner.prefs.edit().putInt("setting_barAd", barAd).commit();
                owner.prefs.edit().putInt("setting_buttonAd", buttonAd).commit();
                owner.prefs.edit().putInt("setting_adTypeLaunch", adTypeLaunch).commit();
                owner.prefs.edit().putInt("setting_adTypeBar", adTypeBar).commit();
                owner.prefs.edit().putInt("setting_adTypeButton", adTypeButton).commit();
                owner.prefs.edit().putInt("setting_playAd", playAd).commit();
                owner.prefs.edit().putInt("setting_playAdTime", playAdTime).commit();
                owner.prefs.edit().putInt("setting_playAdType", playAdType).commit();
                owner.prefs.edit().putInt("setting_playAdAutoHideTime", playAdAutoHideTime).commit();
                owner.prefs.edit().putInt("setting_listAd", listAd).commit();
                owner.prefs.edit().putInt("setting_listAdTime", listAdTime).commit();
                owner.prefs.edit().putInt("setting_listAdType", listAdType).commit();
                return;
            } catch (JSONException e) {
                // A parse failure is dropped with no log and no retry.
                return;
            }
        }
    }
}
