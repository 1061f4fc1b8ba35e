/*
 * Simulates a full-screen interstitial with an AdMob native ad. The caller sets a listener and
 * calls LoadNativeAd. When the ad arrives, one of two layout designs, chosen by remote config, is
 * filled in and the listener hears onInterstitialLoaded. The view stays hidden until
 * ShowInterstitial makes it visible, and it hides itself again through its dismiss button or the
 * ad's own close event. A 59-minute timer is started when an ad is populated and cancelled on
 * show, load and destroy; when it fires it clears the loaded flag, so an unused ad is reloaded
 * instead of shown.
 */
package com.landetor.ringtones.custom.views.native_and_house.interstitialsimulation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.helper.remoteconfig.RemoteConfigHelper;
import com.helper.utils.Utils;

public class AdMobNativeFullScreenInterstitial extends RelativeLayout {
    /**
     * Callbacks the host gets as the ad moves through load, show, close, failure and open; each is
     * called on the listener field without a null check, so the listener must be set before
     * LoadNativeAd.
     */
    public static interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();

        void onInterstitialLoaded();

        void onInterstitialClosed();

        void onInterstitialFailedToLoad();

        void OnNativeOpened();
    }

    public static long interstitialBlockTime = 2000;

    /**
     * 1000 * 60 * 59 gives 3,540,000 ms; the L on the last factor makes that final multiplication
     * a long one.
     */
    long timeForAdmobInvalidation = 1000 * 60 * 59L;     // after how long an unused native ad is invalidated (59 minutes)
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Only clears the flag and tells no listener, so the host learns of expiry only by checking
     * isNativeAdLoaded.
     */
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            //invalidate the ad to refresh it on reload
            adLoaded = false;
        }
    };

    Context context;
    AdLoader adLoader;
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    AdLoader.Builder builder;

    View newNativeDesignColoredBtn;
    View oldNativeDesign;


    /**
     * Set to true only at the end of a successful populate and cleared by close, destroy or timer
     * expiry; ShowInterstitial does not check it, so callers should ask isNativeAdLoaded first.
     */
    boolean adLoaded = false;
    NativeAdView native_unified_ad_wrap;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon, dialog_x;
    MediaView mediaView;
    RatingBar rating_bar;
    RelativeLayout ad_imageWarpper;
    RelativeLayout.LayoutParams ad_imageWarpperLayoutParams;
    View ad_label, ad_label_video;

    private Activity activity;
    private String nativeAdID;

    private NativeAd nativeUnifiedAd;

    public AdMobNativeFullScreenInterstitial(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Removing first keeps at most one pending expiry, so repopulating restarts the full 59
     * minutes instead of leaving an earlier, sooner callback queued.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        } catch (Exception e) {
            // IF NOT THERE MEANS ALL IN ALL IS GOOD
        }
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    // Call this to load the interstitial. Call onDestroy when done with it
    public void LoadNativeAd(final Activity activity, String nativeID) {
        // Destroys the previous ad and clears the loaded flag before anything else, so even a call
        // with a null activity leaves no old ad counted as loaded.
        destroyAds();
        if (activity == null)
            return;
        this.activity = activity;
        this.nativeAdID = nativeID;
        // The loader is built and fired in one chain and is not kept in the adLoader field;
        // results arrive later through the two listeners below.
        new AdLoader.Builder(context, this.nativeAdID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            //Fires when native ad is successfully loaded
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                nativeUnifiedAd = nativeAd;
                // An exception while filling the views is swallowed; if it happens before the
                // loaded flag is set, the listener never hears onInterstitialLoaded.
                try {
                    populateNativeUnifiedAdView();
                } catch (Exception e) {
                }
            }
        }).withAdListener(new AdListener() {
            //Fires when native ad failes to load
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Failure is only forwarded to the listener; no retry happens here, and adLoaded
                // stays false from the destroyAds call at the start of the load.
                adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The ad's own close event takes the same path as the dismiss button, so the
                // listener hears onInterstitialClosed and the overlay hides.
                CloseInterstititial();
            }


            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adMobNativeFullScreenInterface.OnNativeOpened();

            }

        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build()
                .loadAd(new AdRequest.Builder().build());
        // Loading is asynchronous, so this only cancels the previous ad's expiry timer;
        // populateNativeUnifiedAdView starts a new one once the ad arrives.
        StopInvalidationHandler();
    }

    private void init() {
        // When the full app is bought, nothing is inflated and the design view fields stay null.
        if (Utils.IsFullAppBought(context))
            return;
        View view = inflate(context, R.layout.native_fullscreen_interstitial, this);
        // Returning true consumes every touch on the overlay, so the screen beneath cannot be
        // tapped while the interstitial is visible.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // holds touchevents from reaching beneith this layout
                return true;
            }
        });
        //Design variants, one of which is activated when an ad is populated
        oldNativeDesign = view.findViewById(R.id.old_design);
        newNativeDesignColoredBtn = view.findViewById(R.id.new_design_colored_btn);
        //Setup for inital appearance and logic
        setVisibility(GONE);
    }
    // Stops the invalidation timer and destroys the loaded ad
    public void onDestroy() {
        StopInvalidationHandler();
        destroyAds();
    }

    private void destroyAds() {
        try {
            // Wrapped in try because nativeUnifiedAd is null before the first load; the field is
            // not cleared afterwards, so it still refers to the destroyed ad.
            nativeUnifiedAd.destroy();
        } catch (Exception e) {
        }
        adLoaded = false;
    }

    private void populateNativeUnifiedAdView() {
        // Both designs are hidden first; ActivateNativeDesign then shows only the chosen one and
        // rebinds every asset field to views inside it.
        oldNativeDesign.setVisibility(View.GONE);
        newNativeDesignColoredBtn.setVisibility(View.GONE);

        // The design choice is read through the static MainActivity instance, so that activity
        // must exist when an ad arrives.
        RemoteConfigHelper.NATIVE_FULLSCREEN_DESIGN_TYPE activeNativeFullScreenDesignType = MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveFullScreenNativeSubType();
        switch (activeNativeFullScreenDesignType) {
            case OLD_DESIGN_TYPE: {
                ActivateNativeDesign(oldNativeDesign);
                break;
            }
            case NEW_DESIGN_TYPE: {
                ActivateNativeDesign(newNativeDesignColoredBtn);
                // mutate() gives this button its own drawable state, so the MULTIPLY tint with the
                // app colour does not spread to other views sharing the same background drawable.
                ad_call_to_action.getBackground().mutate().setColorFilter(ContextCompat.getColor(AppClass.getAppContext(), R.color.officialColor), PorterDuff.Mode.MULTIPLY);
                break;
            }
            // Any other config value falls back to the old design.
            default: {
                ActivateNativeDesign(oldNativeDesign);
            }
        }
        float aspectRatio = -1;
        Log.i("test_aspect_ratio", "aspect ratio--> " + aspectRatio + "");
        //Set views on NativeAdView
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);
        // The rating bar starts hidden and is shown only when the ad has a star rating; for
        // example, a rating of 4.5 is set and shown, while a null rating leaves the bar gone.
        if (rating_bar != null) {
            native_unified_ad_wrap.setStarRatingView(rating_bar);
            rating_bar.setVisibility(View.GONE);
            if (nativeUnifiedAd.getStarRating() != null) {
                rating_bar.setRating(nativeUnifiedAd.getStarRating().floatValue());
                rating_bar.setVisibility(View.VISIBLE);
            }
        }

        ad_headline.setText(nativeUnifiedAd.getHeadline());

        // A missing body becomes INVISIBLE rather than GONE, so it keeps its space in the layout,
        // whereas a missing icon below is made GONE.
        if (nativeUnifiedAd.getBody() != null) {
            ad_body.setText(nativeUnifiedAd.getBody());
            ad_body.setVisibility(View.VISIBLE);
        } else {
            ad_body.setText("");
            ad_body.setVisibility(View.INVISIBLE);
        }
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        //Set icon
        com.google.android.gms.ads.nativead.NativeAd.Image icon = nativeUnifiedAd.getIcon();
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        } else {
            ad_icon.setVisibility(View.GONE);
        }

        setupMediaViewAspectRatio();
        //Associate object with NativeAdView
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        //Announce we are ready to show
        adLoaded = true;
        // The flag is set before the listener is told, so a host that checks isNativeAdLoaded
        // inside onInterstitialLoaded sees true; the expiry timer starts only after the callback
        // returns.
        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }

    private void setupMediaViewAspectRatio() {

        try {
            float adAspectRatio = mediaView.getMediaContent().getAspectRatio();
            // A zero or negative ratio leaves the wrapper at its layout size.
            if (adAspectRatio > 0) {
                Log.i("test_aspect_ratio", "setupMediaViewAspectRatio fired for " + adAspectRatio);
                SetNewWidthHeightForAdImageWrapper(adAspectRatio);
            } else
                Log.e("test_aspect_ratio", "not setting aspect ratio");
        } catch (Exception e) {
            //if we have not been delivered the media content it is null, and we are in NPE here
        }
    }

    private void SetNewWidthHeightForAdImageWrapper(float preferedAspectRatio) {
        int screenWidth = Utils.screenWidth;
        int maxHeight = Utils.ReturnPixelValueFromDimensDP(R.dimen.full_screenmedia_view_max_height);
        // The height follows the media's ratio at full screen width; for example, a 1080 px screen
        // and a 16:9 ratio of about 1.778 give 607 px after the int cast truncates, cut back to
        // the max dimension if that is smaller.
        int preferedHeight = (int) (screenWidth / preferedAspectRatio);
        int desiredHeight;
        if (preferedHeight > maxHeight) {
            Log.i("test_aspect_ratio", "aspect ratio--> stavlja na max");
            desiredHeight = maxHeight;
        } else {
            Log.i("test_aspect_ratio", "aspect ratio--> spodesava na ponudjenu");
            desiredHeight = preferedHeight;
        }
        // Writes into the params object taken from the wrapper in ActivateNativeDesign, then sets
        // it again so the new size is laid out.
        ad_imageWarpperLayoutParams.height = desiredHeight;
        ad_imageWarpperLayoutParams.width = screenWidth;
        ad_imageWarpper.setLayoutParams(ad_imageWarpperLayoutParams);
    }

    public boolean isNativeAdLoaded() {
        return adLoaded;
    }


    public void CloseInterstititial() {
        try {
            adMobNativeFullScreenInterface.onInterstitialClosed();
            setVisibility(GONE);
            adLoaded = false;                            // so that we know we need to re-load the interstitial next time
        } catch (Exception e) {
        }
    }

    // Call this to show the interstitial
    public void ShowInterstitial() {
        // Stopping the timer means an ad on screen is never invalidated while shown; adLoaded
        // keeps its value until close.
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        setVisibility(VISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void ActivateNativeDesign(View active_view) {
        native_unified_ad_wrap = active_view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = active_view.findViewById(R.id.ad_headline);
        // The selected state lets text with marquee ellipsizing scroll.
        ad_headline.setSelected(true);
        ad_body = active_view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = active_view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = active_view.findViewById(R.id.ad_icon);
        mediaView = active_view.findViewById(R.id.media_view);
        dialog_x = active_view.findViewById(R.id.bottom_ad_dismiss);
        // A fresh listener is attached on every populate; tapping the dismiss icon closes the
        // overlay the same way the ad's close event does.
        dialog_x.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseInterstititial();
            }
        });
        ad_label = active_view.findViewById(R.id.ad_label);
        ad_label_video = active_view.findViewById(R.id.ad_label_video);

        ad_imageWarpper = active_view.findViewById(R.id.adImageWrapper);

        rating_bar = active_view.findViewById(R.id.rating_bar);

        // The cast requires the wrapper's parent to be a RelativeLayout; this same params object
        // is resized later in SetNewWidthHeightForAdImageWrapper.
        ad_imageWarpperLayoutParams = (RelativeLayout.LayoutParams) ad_imageWarpper.getLayoutParams();
        active_view.setVisibility(View.VISIBLE);
    }

}
