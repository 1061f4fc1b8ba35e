package com.helper.videoads;

import android.app.Activity;
import android.os.Handler;

import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.helper.utils.Utils;

/**
 * Wraps one AdMob rewarded ad. It loads on construction and reloads after each dismissal or failed
 * show. After a failed load it retries every 5 seconds. The listener gets the reward only once the
 * ad is both earned and closed.
 */
public class VideoAdsHelper {
    VideoHelperInterface videoHelperInterface = null;
    private final String LOG_TAG = "video_helper_log";
    boolean logEnabled = false;
    public Activity activityInstance = null;
    /**
     * this switch to check whether you received a video reward
     */
    boolean rewardReceived = false;
    /**
     * this switch to check whether the video has been closed
     */
    boolean videoClosed = false;
    /**
     * The Handler binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one, such as the main thread.
     */
    private Handler rewardedVideoHadler = new Handler();
    private Runnable rewardedVideoRunnable = new Runnable() {
        public void run() {
            try {
                LoadAdMobRewardedVideo();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Chooses between the "rw_ft_" and "rw_category_" event names.
     */
    boolean fromPromoPart = false;
    String firebase_log_video_Loaction;
    /**
     * creates a new instance of the video
     *
     * @param activity From which activity you will call ads must specify it
     * @param enableLog stored as the log switch
     */
    public VideoAdsHelper(Activity activity, boolean enableLog) {
        logEnabled = enableLog;
        activityInstance = activity;

        // let's load the videos
        LoadVideosOnStart();
    }

    /**
     * Sets the listener that receives the video events
     *
     * @param helperInterface function of the interface
     */
    public void setVideoHelperInterface(VideoHelperInterface helperInterface) {
        videoHelperInterface = helperInterface;
    }

    /* LOAD VIDEOS */
    private void LoadVideosOnStart() {
        LoadAdMobRewardedVideo();
    }

    /**
     * Runs before each show, so flags left over from the previous ad cannot trigger a reward.
     */
    private void ResetVideoRewardSwitches() {
        rewardReceived = false;
        videoClosed = false;
    }

    /**
     * Passes the reward on to the listener. Called only once the video
     * has both earned the reward and been closed.
     */
    void GiveUserReward() {
        if (videoHelperInterface != null) {
            rewardReceived = true;
            videoHelperInterface.RewardUser();
        }
    }

    /**
     * Logs three events: one for the location, one for promo or category, and one general. For
     * location "shop" outside promo, these are rw_shop_done, rw_category_done and rw_done.
     */
    private void RewardUser() {
        Utils.LogInterstitialNativeAndVideoClickOnAppMetrica();
        String result;
        /*** Firebase event video - start */
        result = "rw_" + firebase_log_video_Loaction + "_done";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        // MainActivity.mainActivityInstance must be set whenever ad callbacks fire.
        MainActivity.mainActivityInstance.LogEventOnFB(result);
        // Search through promo part or category part
        if (fromPromoPart)
            // user clicked on a promo part video
            result ="rw_ft_done";
        else
            // user clicked on a category video
            result ="rw_category_done";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        MainActivity.mainActivityInstance.LogEventOnFB(result);
        // general video event
        result ="rw_done";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        MainActivity.mainActivityInstance.LogEventOnFB(result);

        /*** Firebase event video - end */

        rewardReceived = true;
        // if the video is opened and closed. reward for the user
        if (videoClosed) {
            // The earned and dismissed callbacks can arrive in either order. Whichever comes
            // second hands out the reward.
            GiveUserReward();
        }
    }

    private void VideoAdClicked() {

    }

    /**
     * The listener hears about the close before any reward is passed on.
     */
    private void VideoClosed() {
        if (videoHelperInterface != null)
            videoHelperInterface.VideoClosed();

        videoClosed = true;
        if (rewardReceived) {
            GiveUserReward();
        }
    }

    private void VideoStarted() {
    }

    private void VideoOpened() {
        String result;
        /*** Firebase event video - start */
        result ="rw_" + firebase_log_video_Loaction + "_start";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        MainActivity.mainActivityInstance.LogEventOnFB(result);
        // Search through promo part or category part
        if (fromPromoPart)
            // user clicked on a promo part video
            result ="rw_ft_start";
        else
            // user clicked on a category video
            result ="rw_category_start";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        MainActivity.mainActivityInstance.LogEventOnFB(result);
        // general video event
        result ="rw_start";
        Utils.LogPremiumCategoryEvents(AppClass.getAppContext(), result);
        MainActivity.mainActivityInstance.LogEventOnFB(result);
        /*** Firebase event video - end */

        if (videoHelperInterface != null)
            videoHelperInterface.VideoShown();
    }

    private void StopNewLoadingOfVideo() {
        try {

            rewardedVideoHadler.removeCallbacks(rewardedVideoRunnable);
        } catch (Exception e) {

        }
    }

    /**
     * Any queued retry is removed first, so at most one delayed load is pending at a time.
     */
    private void RequestNewLoadingOfVideo() {

            StopNewLoadingOfVideo();
        try {
            int requestLoadNewVideoDelay = 5000;

            rewardedVideoHadler.postDelayed(rewardedVideoRunnable, requestLoadNewVideoDelay);
        }catch (Exception e){

        }
    }

    RewardedAd rewardedAdInstance;

    private void LoadAdMobRewardedVideo() {
        AdRequest adRequestRewardedVideo = new AdRequest.Builder().build();

        // REAL VIDEO PART
        String realVideoPart = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        // LOAD NEW VIDEO
        RewardedAd.load(activityInstance, realVideoPart,
                adRequestRewardedVideo, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // retry loading after a delay
                        RequestNewLoadingOfVideo();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        rewardedAdInstance = rewardedAd;

                        rewardedAdInstance.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A dismissed ad cannot be shown again, so it is dropped. The close
                                // is reported and then a fresh ad is requested.
                                super.onAdDismissedFullScreenContent();
                                rewardedAdInstance = null;

                                // video dismissed
                                VideoClosed();

                                // request new loading of video
                                LoadAdMobRewardedVideo();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // The broken ad is dropped, the listener hears that no video plays,
                                // and a fresh ad is requested.
                                rewardedAdInstance = null;
                                if (videoHelperInterface != null)
                                    videoHelperInterface.VideoNoFill();
                                LoadAdMobRewardedVideo();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                                // video has successfully opened
                                VideoOpened();
                            }
                        });

                        super.onAdLoaded(rewardedAd);
                    }
                });
    }

    /* END LOAD VIDEOS */

    /**
     * reset video. Be sure to call this in OnDestroy
     */
    public void onDestroy() {
        // Cancels a queued retry. After this, a reload triggered by a dismissal would get a null
        // activity.
        StopNewLoadingOfVideo();
        activityInstance = null;
    }

    /**
     * Check to see if Video ads is ready for use in the app
     *
     * @return true if ready
     */
    public boolean CheckVideoAds() {
        if (rewardedAdInstance != null)
            return true;
        else
            return false;
    }

    /**
     * Call this to play video ads. Even if the video is not ready it may fail. check it beforehand
     *
     * @param videoFirebaseLocation we must specify where the video has been called.
     *                              to use this in firebase
     * @param fromPromoPart         We must specify where the video has been called. In which category
     */
    public void PlayVideoAds(String videoFirebaseLocation, boolean fromPromoPart) {
        // The flags must be cleared before show, because the reward callbacks may fire during it.
        ResetVideoRewardSwitches();

        this.fromPromoPart = fromPromoPart;
        firebase_log_video_Loaction = fromPromoPart ? QuickFixForVideoLocation(videoFirebaseLocation) : videoFirebaseLocation;

        if (rewardedAdInstance != null) {

            // This needs activityInstance to be set, so it should not be called after onDestroy.
            rewardedAdInstance.show(activityInstance, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    RewardUser();
                }
            });

        } else {
            // With no ad loaded, the listener only gets VideoNoFill. Loading continues through the
            // retry, dismissal or failed-show paths.
            if (videoHelperInterface != null)
                videoHelperInterface.VideoNoFill();
        }
    }

    /**
     * Cuts the location to 12 characters and appends "_ft". For example, "category_premium"
     * becomes "category_pre_ft". A null location gives an empty string with no suffix.
     */
    private String QuickFixForVideoLocation(String firebase_log_video_Loaction) {
        if (firebase_log_video_Loaction == null) return "";

        int max = 12;

        String location = firebase_log_video_Loaction;

        if (firebase_log_video_Loaction.length() > max)
            location = firebase_log_video_Loaction.substring(0, max);

        location += "_ft";

        return location;
    }

    /**
     * interface for video retrieval in your application.
     */
    public interface VideoHelperInterface {
        void RewardUser();

        void VideoShown();

        void VideoClosed();

        void VideoNoFill();
    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }
}
