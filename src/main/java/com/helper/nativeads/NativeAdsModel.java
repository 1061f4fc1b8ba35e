package com.helper.nativeads;

import android.view.View;

/**
 * One list native slot: the screen it belongs to, its index among that list's ad rows, its view
 * and whether an ad is bound in it.
 */
public class NativeAdsModel {
    public enum NativeAdSreenType {
        RINGTONES_POPULAR,
        RINGTONES_CATEGORY,
        RINGTONES_EXPLORE,
        RINGTONES_FAVORITES,
        WALLPAPERS_POPULAR,
        WALLPAPERS_CATEGORY,
        WALLPAPERS_EXPLORE,
        WALLPAPERS_FAVORITES
    }

    NativeAdSreenType nativeAdSreenType;
    int index;
    View nativeAdView;
    boolean loaded = false;

    public NativeAdsModel(NativeAdSreenType nativeAdSreenType, int index) {
        this.nativeAdSreenType = nativeAdSreenType;
        this.index = index;
    }
}
