/*
 * Keeps at most one AdMob interstitial loaded for the activity given at construction and shows it
 * on request. Loading starts in the constructor. When an ad arrives, its full-screen callbacks are
 * attached and a delayed runnable is posted that drops the ad after timeForAdmobInvalidation.
 * ShowInterstitialIfLoaded cancels that runnable and shows the ad, or starts a new load when none
 * is held. Dismissal clears the ad, reports false to the listener and loads the next one, while an
 * impression reports true.
 */
package com.helper.interstitial.setasinterstitial;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SetAs_A_B_TestInterstitial
{
    /**
     * The only activity used for loading and showing; while it is null, both do nothing.
     */
    public Activity activityInstance = null;
    /**
     * Null while no ad is ready, and isIntersttialLoaded tests only this field.
     */
    private InterstitialAd ad_mob_interstitialAd;
    SetAsAbTestInterstitialInterafce setAsAbTestInterstitialInterafce;

    /**
     * Delay in milliseconds before a loaded ad is dropped; 3540000 ms is 59 minutes.
     */
    long timeForAdmobInvalidation = 3540000;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Runnable runnableForAdmobInvalidation = new Runnable()
    {
        @Override
        public void run()
        {
            // Only clears the reference and does not reload, so the next ShowInterstitialIfLoaded
            // call starts a load.
            ad_mob_interstitialAd = null;
        }
    };

    public SetAs_A_B_TestInterstitial(Activity activity)
    {
        this.activityInstance = activity;
        // Loading begins before any listener can be set through
        // setSetAsAbTestInterstitialInterafce.
        loadGoogleAdmobInterstitial();
    }

    public void setSetAsAbTestInterstitialInterafce(SetAsAbTestInterstitialInterafce setAsAbTestInterstitialInterafce)
    {
        this.setAsAbTestInterstitialInterafce = setAsAbTestInterstitialInterafce;
    }

    private void setInterstitialShown(boolean isShown)
    {
        setAsAbTestInterstitialInterafce.InterstitialShown(isShown);
    }

    /**
     * Removing first keeps at most one pending invalidation, so the countdown restarts from each
     * newly loaded ad.
     */
    private void StartInvalidationHandler()
    {
        //Clear First
        StopInvalidationHandler();

        //Then Execute
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler()
    {
        try
        {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        }
        catch (Exception e)
        {

        }
    }

    private void loadGoogleAdmobInterstitial()
    {
        if(activityInstance == null)
        {
            return;
        }

        // Requests a new ad only when none is held.
        if (ad_mob_interstitialAd == null)
        {
            AdRequest adMobRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activityInstance, "ca-app-pub-0000000000000000/0000000000", adMobRequest, new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    ad_mob_interstitialAd = interstitialAd;

                    ad_mob_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdDismissedFullScreenContent()
                        {
                            // Clearing first lets loadGoogleAdmobInterstitial pass its null check
                            // and request a fresh ad.
                            ad_mob_interstitialAd = null;
                            setInterstitialShown(false);

                            //Allow for reloading interstitial
                            loadGoogleAdmobInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            // No reload here; the next ShowInterstitialIfLoaded call sees null and
                            // starts one.
                            ad_mob_interstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent()
                        {

                        }

                        @Override
                        public void onAdImpression()
                        {
                            // The listener hears true on impression rather than on
                            // onAdShowedFullScreenContent.
                            setInterstitialShown(true);
                        }

                        @Override
                        public void onAdClicked()
                        {
                            if(setAsAbTestInterstitialInterafce != null)
                            {
                                setAsAbTestInterstitialInterafce.InterstitialClicked();
                            }
                        }
                    });

                    //start invalidation handler
                    StartInvalidationHandler();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    ad_mob_interstitialAd = null;
                }
            });
        }
    }

    /**
     * The activity argument is only checked for null; the ad is always shown on activityInstance.
     */
    public void ShowInterstitialIfLoaded(Activity activity)
    {
        if(activityInstance==null || activity==null)
        {
            //No activity to show the interstitial on
            return;
        }

        // Cancelling the invalidation before showing keeps the ad from being dropped while it is
        // on screen.
        if(ad_mob_interstitialAd != null)
        {
            //stop invalidation handler
            StopInvalidationHandler();

            Activity activityToDisplayAdMobInterstitialOn = activityInstance;
            if(activityToDisplayAdMobInterstitialOn!=null)
            {
                ad_mob_interstitialAd.show(activityToDisplayAdMobInterstitialOn);
            }
        }
        else
        {
            //reload again
            loadGoogleAdmobInterstitial();
        }
    }

    public boolean isIntersttialLoaded()
    {
        return ad_mob_interstitialAd != null;
    }

    /**
     * Only cancels the pending invalidation; the held ad and listener stay referenced.
     */
    public void onDestroy()
    {
        //stop invalidation handler
        StopInvalidationHandler();
    }

    public interface SetAsAbTestInterstitialInterafce
    {
        /**
         * Interstitial is shown if isShown == TRUE
         * Interstitial is Hidden if isShown == FALSE
         **/
        void InterstitialShown(boolean isShown);

        /**
         * Interstitial is clicked by the user.
         **/
        void InterstitialClicked();
    }
}
