/*
 * Shows an AdMob native ad as a list item in one of three remote-config designs. LoadNativeAd
 * destroys any earlier ad and fires a stored AdLoader. When the ad arrives, the views are filled,
 * the chosen design is remembered in populatedType and the listener hears onInterstitialLoaded; a
 * failed load notifies nobody. A 59-minute timer then marks the ad timed out and tells the
 * listener through AdMobInvalidated; the timer is paused while the ad is opened and restarted on
 * close. The listener must be set before the first load, since destroyAds calls it.
 */
package com.landetor.ringtones.custom.views.native_and_house.listitems;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class NativeCategoryListAd extends RelativeLayout {

    public static interface NativeCategoryListAdInterface {
        void onInterstitialLoaded();

        void AdMobInvalidated();

        void onAdOpened();

        void onAdClosed();

        void onAdDestroyed();
    }

    long timeForAdmobInvalidation = 1000 * 60 * 59L;        // after how long an unused native ad is invalidated (59 minutes)
    /**
     * Set to true only by the expiry runnable and cleared on every StopInvalidationHandler, so
     * cancelling the timer also lifts a timeout.
     */
    boolean admobTimedOut = false;
    Handler handlerForAdmobInvalidation = new Handler();
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            //invalidate the ad to refresh it on reload
            admobTimedOut = true;
            // Expiry is pushed to the listener, which can reload; adLoaded itself stays true, so
            // isNativeAdLoaded relies on this flag to report the expiry.
            nativeCategoryListAdInterface.AdMobInvalidated();
        }
    };

    Context context;
    AdLoader adLoader;
    NativeCategoryListAdInterface nativeCategoryListAdInterface;
    AdLoader.Builder builder;

    View newNativeDesignGrayBtn;
    View newNativeDesignColoredBtn;
    View oldNativeDesign;
    RemoteConfigHelper.NATIVE_DESIGN_TYPE populatedType;
    boolean adLoaded = false;
    private NativeAdView unifiedNativeAdView;
    TextView ad_headline;
    TextView ad_body;
    Button ad_call_to_action;
    ImageView ad_icon;
    RatingBar rating_bar;
    MediaView mediaView;
    private String nativeAdID;

    private NativeAd unifiedNativeAd;
    private View main_view_wrapper;

    public Button getAd_call_to_action() {
        return ad_call_to_action;
    }

    public RemoteConfigHelper.NATIVE_DESIGN_TYPE getPopulatedType() {
        return populatedType;
    }

    public boolean isnativeAdInProcessOfLoading() {
        // Uses the kept loader; this is false before the first load and once the SDK reports the
        // request finished.
        return adLoader != null && adLoader.isLoading();
    }

    public NativeCategoryListAd(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NativeCategoryListAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NativeCategoryListAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
        // Resets the timeout flag as well as the pending callback, so isNativeAdLoaded again
        // reflects only adLoaded.
        admobTimedOut = false;
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        } catch (Exception e) {
            // IF NOT THERE MEANS ALL IN ALL IS GOOD
        }
    }

    public void setNativeCategoriesListAdInterface(NativeCategoryListAdInterface nativeCategoriesListInterface) {
        this.nativeCategoryListAdInterface = nativeCategoriesListInterface;
    }

    // Call this to load the native ad
    public void LoadNativeAd(String nativeID) {
        // destroyAds runs first and calls onAdDestroyed, so the listener hears that the old ad
        // ended even when context is null and the load is skipped.
        destroyAds();
        if (context == null) {
            return;
        }

        this.nativeAdID = nativeID;

        // Kept in adLoader so isnativeAdInProcessOfLoading can report whether this request is
        // still running.
        adLoader = new AdLoader.Builder(context, this.nativeAdID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            //Fires when native ad is succesfully loaded
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                unifiedNativeAd = ad;
                try {
                    // Exceptions during population are swallowed; a null headline, for example,
                    // throws before adLoaded is set, leaving the ad unannounced and
                    // isNativeAdLoaded false.
                    populateNativeUnifiedAdView();
                } catch (Exception e) {
                }
            }
        }).withAdListener(new AdListener() {
            //Fires when native ad failes to load
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The timer restarts when the user comes back from the opened ad, giving a full 59
                // minutes again before the ad expires.
                StartInvalidationHandler();
                nativeCategoryListAdInterface.onAdClosed();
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
                // The timer is paused while the ad is open, so the ad cannot be marked timed out
                // during that time.
                StopInvalidationHandler();
                nativeCategoryListAdInterface.onAdOpened();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
        // Both lines reset the timeout and cancel the old timer; a new timer starts only when the
        // asynchronous load populates the views.
        admobTimedOut = false;
        StopInvalidationHandler();
    }

    private void init() {

        // There is no purchase check here, so the layout is always inflated, and the view is not
        // hidden, so its visibility is left to the layout and the host.
        View view = inflate(context, R.layout.native_category_list_ad_layout, this);
        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // holds touchevents from reaching beneith this layout
                return true;
            }
        });
        //Design variants, one of which is activated when an ad is populated
        oldNativeDesign = view.findViewById(R.id.old_design);
        newNativeDesignGrayBtn = view.findViewById(R.id.new_design_gray_btn);
        newNativeDesignColoredBtn = view.findViewById(R.id.new_design_colored_btn);

    }

    // Stops the invalidation timer and destroys the loaded ad
    public void onDestroy() {
        StopInvalidationHandler();
        destroyAds();
    }

    /**
     * Public so the host can drop the ad directly; it always calls onAdDestroyed, so the listener
     * must already be set, and the try covers a null ad before the first load.
     */
    public void destroyAds() {
        try {
            unifiedNativeAd.destroy();
        } catch (Exception e) {
        }
        adLoaded = false;
        nativeCategoryListAdInterface.onAdDestroyed();
    }

    private void populateNativeUnifiedAdView() {

        // All three designs are hidden so that only the one ActivateNativeDesign shows stays
        // visible.
        oldNativeDesign.setVisibility(View.GONE);
        newNativeDesignGrayBtn.setVisibility(View.GONE);
        newNativeDesignColoredBtn.setVisibility(View.GONE);
        // The same remote-config setting is read again in FormatNativeAdBody to pick the label
        // width.
        RemoteConfigHelper.NATIVE_DESIGN_TYPE activeNativesubType = MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveNativeSubType();
        switch (activeNativesubType) {
            case OLD_DESIGN: {
                ActivateNativeDesign(oldNativeDesign);
                break;
            }
            case NEW_DESIGN_GRAY_BTN: {
                ActivateNativeDesign(newNativeDesignGrayBtn);
                break;
            }
            case NEW_DESIGN_COLORED_BTN: {
                ActivateNativeDesign(newNativeDesignColoredBtn);
                break;
            }
            default: {
                ActivateNativeDesign(oldNativeDesign);
            }
        }
        //Set views on NativeAdView
        unifiedNativeAdView.setHeadlineView(ad_headline);
        unifiedNativeAdView.setBodyView(ad_body);
        unifiedNativeAdView.setCallToActionView(ad_call_to_action);
        unifiedNativeAdView.setIconView(ad_icon);
        unifiedNativeAdView.setMediaView(mediaView);
        // Calling toString on a null headline throws; that ends population, and the exception is
        // caught in the load callback.
        String headline = unifiedNativeAd.getHeadline().toString();
        String body = "";
        // When there is no body, the text is emptied here; the visibility set in this branch is
        // overwritten further down by the rating-bar logic.
        if (unifiedNativeAd.getBody() == null) {
            ad_body.setText("");
            ad_body.setVisibility(View.INVISIBLE);
        } else {
            body = unifiedNativeAd.getBody();
            ad_body.setText(FormatNativeAdBody(body));
            ad_body.setVisibility(View.VISIBLE);
        }
        ad_headline.setText(FormatNativeAdTitle(headline));
        // The text is set again outside the branch, so a missing body still goes through
        // FormatNativeAdBody as an empty string and gets the leading margin span.
        ad_body.setText(FormatNativeAdBody(body));

        ad_call_to_action.setText(unifiedNativeAd.getCallToAction());
        //We show/hide the icon
        com.google.android.gms.ads.nativead.NativeAd.Image icon = unifiedNativeAd.getIcon();
        ad_icon.setVisibility(View.GONE);
        // The media view is registered but always hidden, so this list item shows only the icon
        // and text.
        mediaView.setVisibility(View.GONE);
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }
        // The rating decides body visibility: with a star rating the bar is shown and the body
        // hidden; without one, or when the design has no rating bar, the body is shown even if its
        // text is empty.
        ad_body.setVisibility(View.GONE);
        //We show the rating bar if it exists and has a rating, otherwise the body
        if (rating_bar != null) {
            unifiedNativeAdView.setStarRatingView(rating_bar);
            rating_bar.setVisibility(View.GONE);
            if (unifiedNativeAd.getStarRating() != null) {
                rating_bar.setRating(unifiedNativeAd.getStarRating().floatValue());
                rating_bar.setVisibility(View.VISIBLE);
            } else
                ad_body.setVisibility(View.VISIBLE);
        } else
            ad_body.setVisibility(View.VISIBLE);
        //Associate our model with the NativeAdView
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        //Announce we are ready to show
        adLoaded = true;
        // Recorded only after a successful populate, so getPopulatedType returns null until the
        // first ad is filled in and then names the design in use.
        populatedType = activeNativesubType;
        nativeCategoryListAdInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }

    public boolean isNativeAdLoaded() {
        // An ad counts as loaded only if it is populated and not expired; for example, after 59
        // unopened minutes adLoaded is still true but this returns false.
        return adLoaded && !admobTimedOut;
    }

    private String FormatNativeAdTitle(String title) {
        // Titles over 25 characters keep the first 25 plus "...", so a 30-character title becomes
        // 28 characters; a title of exactly 25 is left whole.
        if (title.length() > 25) {
            return title.substring(0, 25) + "...";
        } else {
            return title;
        }
    }

    private SpannableString FormatNativeAdBody(String body) {
        // Bodies over 90 characters are cut to 90 plus "...", 93 characters in all, before the
        // span is applied.
        if (body.length() > 90) {
            body = body.substring(0, 90) + "...";
        }
        SpannableString spannableString = new SpannableString(body);
        int labelWidth = Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_width);
        //If the design is not the old design we use the label width of the new design
        if ((MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveNativeSubType() != RemoteConfigHelper.NATIVE_DESIGN_TYPE.OLD_DESIGN)) {
            labelWidth = Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_width_new_design);
        }
        int labelMarginRight = Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_right_margin);
        // Only the first line is indented, by the label width plus its right margin plus 5 px; for
        // example, a 40 px width and an 8 px margin give a 53 px first-line indent, while later
        // lines start at 0.
        int marginLeft = labelWidth + labelMarginRight;
        int restLinesMargin = 0;
        spannableString.setSpan(new LeadingMarginSpan.Standard(marginLeft + 5, restLinesMargin), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void ActivateNativeDesign(View active_view) {
        // Each call rebinds every asset field to views inside the chosen design, so the rest of
        // populate works only on that design; selecting the text views lets marquee ellipsizing
        // scroll.
        unifiedNativeAdView = active_view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = active_view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = active_view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = active_view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = active_view.findViewById(R.id.ad_icon);
        mediaView = active_view.findViewById(R.id.media_view);
        rating_bar = active_view.findViewById(R.id.rating_bar);
        active_view.setVisibility(View.VISIBLE);
    }
}
