package com.helper.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.entry.EntryData;
import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeCategoryListAd;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeRingtoneListAd;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeWallpaperLIstAdNarrow;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeWallpaperListAd;
import com.landetor.template.MainActivity;

import java.util.HashMap;

/**
 * Owns the native ad views of the lists, one per (screen, ad row index). A slot's view is made and
 * starts loading on its first request; the lists are told through the interface when it loads.
 * Ringtone lists use NativeRingtoneListAd, the ringtone categories (explore) NativeCategoryListAd,
 * the popular wallpapers NativeWallpaperListAd, the other wallpaper lists NativeWallpaperLIstAdNarrow.
 */
public class NativeAdsManager {
    /** An ad row after every 3 content rows. */
    public static final int NATIVE_AD_FREQUENCY = 3;

    Activity activityInstance;
    boolean logEnabled;
    NativeAdsManagerInterface nativeAdsManagerInterface;
    HashMap<String, NativeAdsModel> nativeAdsModels = new HashMap<>();

    public NativeAdsManager(Activity activity, boolean logEnabled) {
        this.activityInstance = activity;
        this.logEnabled = logEnabled;
    }

    public void setNativeAdsManagerInterface(NativeAdsManagerInterface nativeAdsManagerInterface) {
        this.nativeAdsManagerInterface = nativeAdsManagerInterface;
    }

    /**
     * The loaded view for the slot, or null (not loaded yet, or the full app is bought). The first
     * request for a slot starts loading it.
     */
    public View GetNativeAdView(NativeAdsModel.NativeAdSreenType type, int index) {
        if (Utils.IsFullAppBought(activityInstance))
            return null;
        NativeAdsModel model = nativeAdsModels.get(type + "_" + index);
        if (model == null) {
            CreateNativeAd(type, index);
            return null;
        }
        return model.loaded ? model.nativeAdView : null;
    }

    /** Preloads the first ad of each ringtone list. */
    public void LoadNativeAds() {
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.RINGTONES_POPULAR, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.RINGTONES_CATEGORY, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.RINGTONES_EXPLORE, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.RINGTONES_FAVORITES, 0);
    }

    /** Preloads the first ad of each wallpaper list. */
    public void LoadNativeAdsForWallpaperLists() {
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.WALLPAPERS_POPULAR, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.WALLPAPERS_CATEGORY, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.WALLPAPERS_EXPLORE, 0);
        GetNativeAdView(NativeAdsModel.NativeAdSreenType.WALLPAPERS_FAVORITES, 0);
    }

    /**
     * Every view gets its listener before its first load, because the views call it without a
     * null check.
     */
    private void CreateNativeAd(NativeAdsModel.NativeAdSreenType type, int index) {
        final NativeAdsModel model = new NativeAdsModel(type, index);
        SlotListener listener = new SlotListener(model);
        switch (type) {
            case RINGTONES_EXPLORE: {
                NativeCategoryListAd view = new NativeCategoryListAd(activityInstance);
                view.setNativeCategoriesListAdInterface(listener);
                model.nativeAdView = view;
                break;
            }
            case WALLPAPERS_POPULAR: {
                NativeWallpaperListAd view = new NativeWallpaperListAd(activityInstance);
                view.setNativeWallpaperListAdInterface(listener);
                model.nativeAdView = view;
                break;
            }
            case WALLPAPERS_CATEGORY:
            case WALLPAPERS_EXPLORE:
            case WALLPAPERS_FAVORITES: {
                NativeWallpaperLIstAdNarrow view = new NativeWallpaperLIstAdNarrow(activityInstance);
                view.setNativeWallpaperListAdNarrowInterface(listener);
                model.nativeAdView = view;
                break;
            }
            default: {
                NativeRingtoneListAd view = new NativeRingtoneListAd(activityInstance);
                view.setNativeRingtoneListAdInterface(listener);
                model.nativeAdView = view;
            }
        }
        nativeAdsModels.put(type + "_" + index, model);
        LoadNativeAd(model);
    }

    /** The four list views declare the same callbacks, each under its own interface. */
    private class SlotListener implements NativeCategoryListAd.NativeCategoryListAdInterface,
            NativeRingtoneListAd.NativeRingtoneListAdInterface,
            NativeWallpaperListAd.NativeWallpaperListAdInterface,
            NativeWallpaperLIstAdNarrow.NativeWallpaperListAdNarrowInterface {
        private final NativeAdsModel model;

        SlotListener(NativeAdsModel model) {
            this.model = model;
        }

        @Override
        public void onInterstitialLoaded() {
            AdLoaded(model);
        }

        @Override
        public void onAdDestroyed() {
            AdDestroyed(model);
        }

        @Override
        public void onAdOpened() {
            AdOpened(model);
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void AdMobInvalidated() {
            LoadNativeAd(model);
        }
    }

    private void LoadNativeAd(NativeAdsModel model) {
        View view = model.nativeAdView;
        if (view instanceof NativeCategoryListAd)
            ((NativeCategoryListAd) view).LoadNativeAd(EntryData.ADMOB_NATIVE_CATEGORY_LIST_ADS);
        else if (view instanceof NativeWallpaperLIstAdNarrow)
            ((NativeWallpaperLIstAdNarrow) view).LoadNativeAd(EntryData.ADMOB_NATIVE_WALLPAPER_LIST_ADS);
        else if (view instanceof NativeWallpaperListAd)
            ((NativeWallpaperListAd) view).LoadNativeAd(EntryData.ADMOB_NATIVE_WALLPAPER_LIST_ADS);
        else
            ((NativeRingtoneListAd) view).LoadNativeAd(EntryData.ADMOB_NATIVE_RINGTONE_LIST_ADS);
    }

    private void AdLoaded(NativeAdsModel model) {
        model.loaded = true;
        LogToConsole("loaded " + model.nativeAdSreenType + " " + model.index);
        if (nativeAdsManagerInterface != null)
            nativeAdsManagerInterface.nativeAdLoaded(model.nativeAdSreenType, model.index);
    }

    /**
     * Every load starts with a destroy; only an ad that was bound is reported, so no list is
     * refreshed while it is still binding the row that asked for the view.
     */
    private void AdDestroyed(NativeAdsModel model) {
        if (!model.loaded)
            return;
        model.loaded = false;
        LogToConsole("destroyed " + model.nativeAdSreenType + " " + model.index);
        if (nativeAdsManagerInterface != null)
            nativeAdsManagerInterface.nativeAdDestroyed(model.nativeAdSreenType, model.index);
    }

    private void AdOpened(NativeAdsModel model) {
        try {
            MainActivity.mainActivityInstance.LogClickForNative(model.index);
        } catch (Exception e) {
        }
        if (nativeAdsManagerInterface != null)
            nativeAdsManagerInterface.OnNativeOpened();
    }

    private void LogToConsole(String message) {
        if (logEnabled)
            Log.i("native_ads_manager", message);
    }

    // The list natives keep their ads across pause and resume
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // The lists are not told about these destroys
        nativeAdsManagerInterface = null;
        for (NativeAdsModel model : nativeAdsModels.values()) {
            View view = model.nativeAdView;
            if (view instanceof NativeCategoryListAd)
                ((NativeCategoryListAd) view).onDestroy();
            else if (view instanceof NativeWallpaperLIstAdNarrow)
                ((NativeWallpaperLIstAdNarrow) view).onDestroy();
            else if (view instanceof NativeWallpaperListAd)
                ((NativeWallpaperListAd) view).onDestroy();
            else
                ((NativeRingtoneListAd) view).onDestroy();
        }
        nativeAdsModels.clear();
    }

    public interface NativeAdsManagerInterface {
        void nativeAdLoaded(NativeAdsModel.NativeAdSreenType nativeAdSreenType, int position);

        void nativeAdDestroyed(NativeAdsModel.NativeAdSreenType nativeAdSreenType, int position);

        void OnNativeOpened();
    }
}
