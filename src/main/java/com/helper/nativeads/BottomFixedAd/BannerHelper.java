/*
 * Loads one smart-size banner AdView for an Activity and hands it out only once it has loaded.
 * LoadBanner builds a fresh view and attaches a listener. Unless Utils reports the full app as
 * bought, it starts a load and arms a retry check on the handler. The check and an opened ad both
 * destroy the view and rebuild it. Each load and each teardown tells the optional
 * BannerHelperInterface, so the host can call getAdMobbannerView again, and onDestroy stops the
 * check.
 */
package com.helper.nativeads.BottomFixedAd;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.helper.utils.Utils;

public class BannerHelper {
    private AdView adMobbannerView;

    private Activity activityInstance = null;

    /**
     * Delay in milliseconds before the retry check runs: 30000 ms is 30 seconds.
     */
    private final int BANNER_REFRESH_TIME = 30000;
    private boolean bannerLoaded = false;
    Handler bannerHandler = new Handler();
    Runnable bannerRunnable = new Runnable() {

        @Override
        public void run() {
            // A load still running re-arms the check. A failed load is replaced by a new view. A
            // loaded banner posts nothing more, so the check stops until LoadBanner runs again.
            if (adMobbannerView != null && adMobbannerView.isLoading()) {
                bannerHandler.postDelayed(bannerRunnable, BANNER_REFRESH_TIME);
                return;
            }
            if (!bannerLoaded) {
                destroyBanner();
                LoadBanner();
            }
        }
    };
    BannerHelperInterface bannerHelperInterface;

    public void setBannerHelperInterface(BannerHelperInterface bannerHelperInterface) {
        this.bannerHelperInterface = bannerHelperInterface;
    }

    public BannerHelper(Activity activityInstance) {
        this.activityInstance = activityInstance;
    }

    public void LoadBanner() {
        bannerLoaded = false;
        adMobbannerView = new AdView(activityInstance);
        adMobbannerView.setAdSize(AdSize.SMART_BANNER);

        adMobbannerView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        if (activityInstance == null) {
            return;
        }

        AdRequest request = new AdRequest.Builder().build();
        adMobbannerView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Utils.LogInterstitialNativeAndVideoClickOnAppMetrica();
                // Opening the ad swaps in a freshly loading view, so the host is notified and gets
                // null from getAdMobbannerView until the new load succeeds.
                destroyBanner();
                LoadBanner();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                bannerLoaded = true;
                if (bannerHelperInterface != null) {
                    bannerHelperInterface.AdStateChanged();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                bannerLoaded = false;
            }
        });


        // For a bought full app the listener is set but no load is requested and no check is
        // posted, so getAdMobbannerView keeps returning null.
        if (Utils.IsFullAppBought(activityInstance)) {
            return;
        }
        adMobbannerView.loadAd(request);
        bannerHandler.postDelayed(bannerRunnable, BANNER_REFRESH_TIME);
    }

    private void destroyBanner() {
        bannerLoaded = false;
        if (adMobbannerView != null) {
            adMobbannerView.destroy();
        }
        // Drops any pending retry check so the timer cannot rebuild a view after onDestroy.
        bannerHandler.removeCallbacks(bannerRunnable);

        if (bannerHelperInterface != null) {
            bannerHelperInterface.AdStateChanged();
        }
    }

    public void onDestroy() {
        destroyBanner();
    }

    public View getAdMobbannerView() {
        if (adMobbannerView != null && bannerLoaded) {
            return adMobbannerView;
        } else {
            return null;
        }
    }

    public interface BannerHelperInterface {
        void AdStateChanged();
    }
}
