/*
 * Holds one app-wide set of ad and permission settings: an Ad for each placement, integer values
 * for placing ads in lists, and float gaps for pop-up and reward ads. Every field carries a
 * FieldName annotation whose name matches the field's own name. Fields are public and also have
 * plain getters and setters, so callers can use either. Ad fields start as null, and numeric
 * fields keep their initial values until something assigns them.
 */
package com.jalbevex.dm.model;

import com.jalbevex.dm.ad.Ad;

import f.a.a.n.FieldName;

import java.io.Serializable;

/**
 * Java serialization of a Setting only succeeds if every non-null Ad it holds is itself
 * serializable, since the Ad fields are not transient.
 */
public class Setting implements Serializable {
    /**
     * Stored as an int, not a boolean, and it starts at 0 when nothing assigns it; this class
     * gives no meaning to other values.
     */
    @FieldName(name = "isForceNeedPermissions")
    public int isForceNeedPermissions;

    @FieldName(name = "adPop")
    public Ad adPop;

    /**
     * The default of 5 stays in place unless a setter or direct assignment replaces it; this class
     * does not state the unit.
     */
    @FieldName(name = "adPopGap")
    public float adPopGap = 5;

    @FieldName(name = "adPlayPop")
    public Ad adPlayPop;

    /**
     * Kept apart from adPopGap, so the two pop-up placements can use different gaps; the default
     * here is 2.
     */
    @FieldName(name = "adPlayPopGap")
    public float adPlayPopGap = 2;

    @FieldName(name = "adLaunch")
    public Ad adLaunch;

    @FieldName(name = "adBanner")
    public Ad adBanner;

    // 列表广告管理
    @FieldName(name = "adListNativeFirst")
    public int adListNativeFirst = 2; // 第几位出现信息流广告
    /**
     * Neither field is range-checked, so zero or negative values are stored as given.
     */
    @FieldName(name = "adListNativeGap")
    public int adListNativeGap = 20; // 每xx个列表，出现一次信息流广告
    @FieldName(name = "adNative")
    public Ad adNative;
    @FieldName(name = "adNativeCustom")
    public Ad adNativeCustom;
    @FieldName(name = "adNative2")
    public Ad adNative2;

    // 激励广告
    @FieldName(name = "adRewardGap")
    public float adRewardGap = 5;
    @FieldName(name = "adReward")
    public Ad adReward;

    // 穿山甲
    @FieldName(name = "TTAd")
    public Ad TTAd;

    // 优量汇
    @FieldName(name = "GDTAd")
    public Ad GDTAd;

    /**
     * Each getter returns the stored reference, so changes to a returned Ad also change the one
     * held by this Setting.
     */
    public Ad getAdBanner() {
        return adBanner;
    }

    public Ad getAdLaunch() {
        return adLaunch;
    }

    public int getAdListNativeFirst() {
        return adListNativeFirst;
    }

    public int getAdListNativeGap() {
        return adListNativeGap;
    }

    public Ad getAdNative() {
        return adNative;
    }

    public Ad getAdNative2() {
        return adNative2;
    }

    public Ad getAdNativeCustom() {
        return adNativeCustom;
    }

    public Ad getAdPlayPop() {
        return adPlayPop;
    }

    public float getAdPlayPopGap() {
        return adPlayPopGap;
    }

    public Ad getAdPop() {
        return adPop;
    }

    public float getAdPopGap() {
        return adPopGap;
    }

    public Ad getAdReward() {
        return adReward;
    }

    public float getAdRewardGap() {
        return adRewardGap;
    }

    public Ad getGDTAd() {
        return GDTAd;
    }

    public int getIsForceNeedPermissions() {
        return isForceNeedPermissions;
    }

    public Ad getTTAd() {
        return TTAd;
    }

    /**
     * Setters assign with no checks, so null, zero or negative values replace the current value or
     * default.
     */
    public void setAdBanner(Ad adBanner) {
        this.adBanner = adBanner;
    }

    public void setAdLaunch(Ad adLaunch) {
        this.adLaunch = adLaunch;
    }

    public void setAdListNativeFirst(int adListNativeFirst) {
        this.adListNativeFirst = adListNativeFirst;
    }

    public void setAdListNativeGap(int adListNativeGap) {
        this.adListNativeGap = adListNativeGap;
    }

    public void setAdNative(Ad adNative) {
        this.adNative = adNative;
    }

    public void setAdNative2(Ad adNative2) {
        this.adNative2 = adNative2;
    }

    public void setAdNativeCustom(Ad adNativeCustom) {
        this.adNativeCustom = adNativeCustom;
    }

    public void setAdPlayPop(Ad adPlayPop) {
        this.adPlayPop = adPlayPop;
    }

    public void setAdPlayPopGap(float adPlayPopGap) {
        this.adPlayPopGap = adPlayPopGap;
    }

    public void setAdPop(Ad adPop) {
        this.adPop = adPop;
    }

    public void setAdPopGap(float adPopGap) {
        this.adPopGap = adPopGap;
    }

    public void setAdReward(Ad adReward) {
        this.adReward = adReward;
    }

    public void setAdRewardGap(float adRewardGap) {
        this.adRewardGap = adRewardGap;
    }

    public void setGDTAd(Ad GDTAd) {
        this.GDTAd = GDTAd;
    }

    public void setIsForceNeedPermissions(int isForceNeedPermissions) {
        this.isForceNeedPermissions = isForceNeedPermissions;
    }

    public void setTTAd(Ad TTAd) {
        this.TTAd = TTAd;
    }
}
