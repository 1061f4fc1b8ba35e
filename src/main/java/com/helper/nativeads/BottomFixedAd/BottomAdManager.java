/*
 * InitialyLoadAds creates the native once and starts loading it, and the native's load callback
 * moves it into the wrapper. A load failure creates the banner once; after that, each banner state
 * change either shows its view or empties the wrapper. ShowInWrapper puts either view in the
 * wrapper and then tells the listener. onDestroy releases whichever ads were created.
 */
package com.helper.nativeads.BottomFixedAd;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.native_and_house.fixedbottom.NativeFixedBottomAd;

/**
 * Fills the fixed bottom ad wrapper: a NativeFixedBottomAd, or a BannerHelper banner when the
 * native fails to load. Full-app owners get neither.
 */
public class BottomAdManager {
    private static final String NATIVE_FIXED_BOTTOM_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    Activity activityInstance;
    RelativeLayout bottomFixedAdWrapper;
    boolean logEnabled;
    NativeFixedBottomAd nativeFixedBottomAd;
    BannerHelper bannerHelper;
    BottomAdManagerInterface bottomAdManagerInterface;

    public BottomAdManager(Activity activity, RelativeLayout bottomFixedAdWrapper, boolean logEnabled) {
        this.activityInstance = activity;
        this.bottomFixedAdWrapper = bottomFixedAdWrapper;
        this.logEnabled = logEnabled;
    }

    public void setBottomAdManagerInterface(BottomAdManagerInterface bottomAdManagerInterface) {
        this.bottomAdManagerInterface = bottomAdManagerInterface;
    }

    public void InitialyLoadAds() {
        // Because of this guard, a second call does nothing. For full-app owners the native is
        // never created and stays null.
        if (nativeFixedBottomAd != null || Utils.IsFullAppBought(activityInstance))
            return;
        nativeFixedBottomAd = new NativeFixedBottomAd(activityInstance);
        // The listener must be set before the first load
        nativeFixedBottomAd.setNativeFixedBottomAdInterface(new NativeFixedBottomAd.NativeFixedBottomAdInterface() {
            @Override
            public void onInterstitialLoaded() {
                ShowInWrapper(nativeFixedBottomAd);
            }

            @Override
            public void AdMobInvalidated() {
                // An invalidated ad is reloaded into the same view with the same unit.
                nativeFixedBottomAd.LoadNativeAd(NATIVE_FIXED_BOTTOM_AD_UNIT);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                if (bottomAdManagerInterface != null)
                    bottomAdManagerInterface.OnNativeOpened();
            }

            @Override
            public void onAdDestroyed() {
            }

            @Override
            public void onAdFailedToLoad() {
                LoadBannerInstead();
            }
        });
        nativeFixedBottomAd.LoadNativeAd(NATIVE_FIXED_BOTTOM_AD_UNIT);
    }

    private void LoadBannerInstead() {
        // Later failures, such as a reload after AdMobInvalidated, do not create a second banner.
        if (bannerHelper != null)
            return;
        LogToConsole("native failed, loading banner");
        bannerHelper = new BannerHelper(activityInstance);
        bannerHelper.setBannerHelperInterface(new BannerHelper.BannerHelperInterface() {
            @Override
            public void AdStateChanged() {
                View banner = bannerHelper.getAdMobbannerView();
                // A null view means there is no banner to show. removeAllViews clears the wrapper,
                // including any native still in it.
                if (banner != null)
                    ShowInWrapper(banner);
                else
                    bottomFixedAdWrapper.removeAllViews();
            }
        });
        bannerHelper.LoadBanner();
    }

    private void ShowInWrapper(View adView) {
        try {
            // A view that is already in the wrapper is left alone. A view with another parent must
            // be detached first, because addView throws for a view that already has a parent.
            if (adView.getParent() != bottomFixedAdWrapper) {
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
                // Whatever the wrapper held is removed, so the banner replaces the native and the
                // native replaces the banner.
                bottomFixedAdWrapper.removeAllViews();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomFixedAdWrapper.addView(adView, lp);
            }
        } catch (Exception e) {
        }
        // The listener is told on every call, even when the view was already in place or adding it
        // failed.
        if (bottomAdManagerInterface != null)
            bottomAdManagerInterface.nativeAdStateChanged();
    }

    private void LogToConsole(String message) {
        if (logEnabled)
            Log.i("bottom_ad_manager", message);
    }

    // The bottom ads keep running across pause and resume
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Both are checked for null, since for full-app owners neither is made and the banner
        // exists only after a native load has failed.
        if (nativeFixedBottomAd != null)
            nativeFixedBottomAd.onDestroy();
        if (bannerHelper != null)
            bannerHelper.onDestroy();
    }

    public interface BottomAdManagerInterface {
        void nativeAdStateChanged();

        void OnNativeOpened();
    }
}
