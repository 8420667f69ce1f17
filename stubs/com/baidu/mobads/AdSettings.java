// Stand-in for the Baidu ad SDK's com.baidu.mobads.AdSettings: only setKey, which has nothing to set here.
package com.baidu.mobads;

public class AdSettings {

    /** Targeting keywords; ignored, there is no ad service. */
    public static void setKey(String[] keys) {
    }
}
