package com.helper.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.entry.EntryData;
import com.helper.interstitial.setasinterstitial.SetAs_A_B_TestInterstitial;
import com.helper.remoteconfig.RemoteConfigHelper;
import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.native_and_house.bottomscreen.BottomScreenNative;
import com.landetor.ringtones.custom.views.native_and_house.interstitialsimulation.AdMobNativeFullScreenInterstitial;

/**
 * Coordinates the ads shown between screens: the standard interstitial, the custom full-screen
 * native (added over the activity's content while shown) and the bottom native that MainActivity
 * slides in after a set-as. Full-app owners get none of them.
 */
public class InterstitialHelper {
    private static final String BOTTOM_NATIVE_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    Activity activityInstance;
    SetAs_A_B_TestInterstitial standardInterstitial;
    AdMobNativeFullScreenInterstitial fullScreenNative;
    BottomScreenNative bottomScreenNative;
    InteratitialHelperInterface interatitialHelperInterface;
    boolean standardInterstitialShown = false;
    boolean blockShowingInterstitialAfterVideo = false;
    // Set while an interstitial called for a wallpaper use is on screen
    boolean imageUseWaitingForInterstitial = false;
    long lastInterstitialClosedTime = 0;

    public InterstitialHelper(Activity activity) {
        this.activityInstance = activity;

        // Every listener is set right after construction, before any ad answers
        standardInterstitial = new SetAs_A_B_TestInterstitial(activity);
        standardInterstitial.setSetAsAbTestInterstitialInterafce(new SetAs_A_B_TestInterstitial.SetAsAbTestInterstitialInterafce() {
            @Override
            public void InterstitialShown(boolean isShown) {
                standardInterstitialShown = isShown;
                if (!isShown)
                    InterstitialFinished();
            }

            @Override
            public void InterstitialClicked() {
                Utils.LogInterstitialNativeAndVideoClickOnAppMetrica();
            }
        });

        fullScreenNative = new AdMobNativeFullScreenInterstitial(activity);
        fullScreenNative.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
            @Override
            public void onInterstitalShown() {
            }

            @Override
            public void onInterstitialLoaded() {
            }

            @Override
            public void onInterstitialClosed() {
                try {
                    ((ViewGroup) fullScreenNative.getParent()).removeView(fullScreenNative);
                } catch (Exception e) {
                }
                InterstitialFinished();
                // A closed native is used up, so the next one starts loading
                LoadFullScreenNative();
            }

            @Override
            public void onInterstitialFailedToLoad() {
            }

            @Override
            public void OnNativeOpened() {
                if (interatitialHelperInterface != null)
                    interatitialHelperInterface.OnNativeOpened();
            }
        });

        bottomScreenNative = new BottomScreenNative(activity);
        bottomScreenNative.setAdMobNativeBootomScreenInterafce(new BottomScreenNative.AdMobNativeBootomScreenInterafce() {
            @Override
            public void onInterstitalShown() {
            }

            @Override
            public void onInterstitialLoaded() {
            }

            @Override
            public void onInterstitialFailedToLoad() {
            }

            @Override
            public void onInterstitialClosed() {
                if (interatitialHelperInterface != null)
                    interatitialHelperInterface.BottomNativeClosed();
                // Loads a fresh one for the next set-as
                LoadBottomNative();
            }

            @Override
            public void OnNativeOpened() {
                if (interatitialHelperInterface != null)
                    interatitialHelperInterface.OnNativeOpened();
            }
        });
    }

    public void setInteratitialHelperInterface(InteratitialHelperInterface interatitialHelperInterface) {
        this.interatitialHelperInterface = interatitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        // The standard interstitial loads by itself from its constructor
        LoadFullScreenNative();
        LoadBottomNative();
    }

    private void LoadFullScreenNative() {
        if (!Utils.IsFullAppBought(activityInstance))
            fullScreenNative.LoadNativeAd(activityInstance, EntryData.ADMOB_CUSTOM_FULLSCREEN_NATIVE_INTERSTITIAL);
    }

    private void LoadBottomNative() {
        if (!Utils.IsFullAppBought(activityInstance))
            bottomScreenNative.LoadNativeAd(activityInstance, BOTTOM_NATIVE_AD_UNIT);
    }

    /**
     * Shows an interstitial for the placement when one is ready. The wallpaper placements always
     * end in ImageUseInterstitialFinished: after the dismissal, or at once when nothing shows.
     */
    public void CallInterstitial(Activity activity, String placement) {
        boolean imageUse = placement.equals("set_as_wllp") || placement.equals("save_wllp") || placement.equals("share_wllp");
        imageUseWaitingForInterstitial = imageUse;
        if (ShowInterstitial(activity, placement))
            return;
        imageUseWaitingForInterstitial = false;
        if (imageUse && interatitialHelperInterface != null)
            interatitialHelperInterface.ImageUseInterstitialFinished();
    }

    private boolean ShowInterstitial(Activity activity, String placement) {
        boolean blocked = blockShowingInterstitialAfterVideo;
        blockShowingInterstitialAfterVideo = false;
        if (blocked || activity == null || Utils.IsFullAppBought(activity) || isInterstitialShown())
            return false;
        if (System.currentTimeMillis() - lastInterstitialClosedTime < AdMobNativeFullScreenInterstitial.interstitialBlockTime)
            return false;

        boolean shown;
        if (placement.equals("ulaz") && !RemoteConfigHelper.isInterstitialFirstOnEntry())
            shown = ShowFullScreenNative(activity) || ShowStandardInterstitial(activity);
        else
            shown = ShowStandardInterstitial(activity) || ShowFullScreenNative(activity);

        // A native that expired (or was never loaded) is loaded again for the next time
        if (!fullScreenNative.isNativeAdLoaded() && !IsFullScreenNativeShown())
            LoadFullScreenNative();
        return shown;
    }

    private boolean ShowStandardInterstitial(Activity activity) {
        boolean loaded = standardInterstitial.isIntersttialLoaded();
        standardInterstitialShown = loaded;
        // With nothing loaded this call starts a new load instead
        standardInterstitial.ShowInterstitialIfLoaded(activity);
        return loaded;
    }

    private boolean ShowFullScreenNative(Activity activity) {
        if (!fullScreenNative.isNativeAdLoaded())
            return false;
        try {
            if (fullScreenNative.getParent() != null)
                ((ViewGroup) fullScreenNative.getParent()).removeView(fullScreenNative);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(fullScreenNative,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenNative.ShowInterstitial();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The full-screen native is attached only while shown (it is never inflated for full-app
     * owners, so its visibility alone says nothing).
     */
    private boolean IsFullScreenNativeShown() {
        return fullScreenNative.getParent() != null && fullScreenNative.isVisible();
    }

    private void InterstitialFinished() {
        lastInterstitialClosedTime = System.currentTimeMillis();
        boolean imageUse = imageUseWaitingForInterstitial;
        imageUseWaitingForInterstitial = false;
        if (interatitialHelperInterface == null)
            return;
        interatitialHelperInterface.InterstitialClosed();
        if (imageUse)
            interatitialHelperInterface.ImageUseInterstitialFinished();
    }

    public boolean isInterstitialShown() {
        return standardInterstitialShown || IsFullScreenNativeShown();
    }

    public boolean IsStandardInterstitialSatAsLoaded() {
        return standardInterstitial.isIntersttialLoaded();
    }

    public BottomScreenNative getBottomScreenNative() {
        return bottomScreenNative;
    }

    /**
     * Closes a visible full-screen native; returns true when the back press was used for that.
     */
    public boolean onBackPressed() {
        if (IsFullScreenNativeShown()) {
            fullScreenNative.CloseInterstititial();
            return true;
        }
        return false;
    }

    /**
     * True skips the next interstitial call (the one that follows a rewarded video).
     */
    public void setBlockShowingInterstitialAfterVideo(boolean block) {
        blockShowingInterstitialAfterVideo = block;
    }

    // The ads need nothing at these lifecycle points; the calls are kept for the activity's wiring
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy() {
        standardInterstitial.onDestroy();
        fullScreenNative.onDestroy();
        bottomScreenNative.onDestroy();
    }

    public interface InteratitialHelperInterface {
        void BottomNativeClosed();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();

        void InterstitialClosed();
    }
}
