/*
 * Shows a single AdMob native ad in a narrow wallpaper-list row, with three design variants
 * inflated together and one picked from remote config for each arriving ad. LoadNativeAd releases
 * the previous ad and starts an AdLoader. The loader's callback binds the chosen variant's views,
 * fills them and tells the registered listener the ad is ready. A 59-minute timer then runs; when
 * it fires, isNativeAdLoaded turns false and the listener is told. Opening the ad stops that
 * timer, and closing it starts the full span again.
 */
package com.landetor.ringtones.custom.views.native_and_house.listitems;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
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

public class NativeWallpaperLIstAdNarrow extends RelativeLayout {
    //Dependencies
    Context context = null;
    //AdMob native ad
    private NativeAdView native_unified_ad_wrap;
    private NativeAd nativeUnifiedAd;
    TextView ad_headline;
    TextView ad_body;
    Button ad_call_to_action;
    ImageView ad_icon;
    View ad_content_wrap;
    MediaView mediaView;
    RatingBar rating_bar;
    View oldNativeDesign;
    View newNativeDesignGrayBtn;
    View newNativeDesignColoredBtn;
    private View main_view_wrapper;

    /**
     * True only while the current AdLoader is fetching; with no loader yet, such as before the
     * first load, it is false.
     */
    public boolean isnativeAdInProcessOfLoading() {
        if (adLoader != null){
            return adLoader.isLoading();
        }
        return false;
    }

    /**
     * onInterstitialLoaded follows a successful fill of the views, and onAdDestroyed follows every
     * destroyAds, including the one each load begins with. onAdOpened and onAdClosed mirror the ad
     * listener, and AdMobInvalidated reports the expiry timer firing.
     */
    public interface NativeWallpaperListAdNarrowInterface
    {
        public void onInterstitialLoaded();
        public void onAdDestroyed();
        public void onAdOpened();
        public void onAdClosed();
        public void AdMobInvalidated();
    }
    NativeWallpaperListAdNarrowInterface nativeWallpaperListAdNarrowInterface;

    private String nativeAdID;

    /**
     * Removes any queued expiry before posting, so only one runnable is ever pending and each call
     * restarts the countdown.
     */
    private void StartInvalidationHandler()
    {
        StopInvalidationHandler();
        //start handler that invalidates the ad after timeForAdmobInvalidation
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }
    /**
     * This also resets the timed-out flag, so an expired ad is treated as loaded again whenever
     * adLoaded is still true.
     */
    private void StopInvalidationHandler()
    {
        admobTimedOut = false;
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        }
        catch (Exception e){}
    }

    /**
     * 1000*60*59 = 3,540,000 ms.
     */
    long timeForAdmobInvalidation = 1000*60*59;//59 minutes
    boolean admobTimedOut = false;
    /**
     * Tied to the Looper of the thread that creates the view, since no Looper is passed.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Marks the ad timed out and notifies the listener, but leaves adLoaded true and the ad
     * undestroyed; isNativeAdLoaded reads both flags.
     */
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            admobTimedOut = true;
            nativeWallpaperListAdNarrowInterface.AdMobInvalidated();
        }
    };
    //EVENTS
    public void setNativeWallpaperListAdNarrowInterface(NativeWallpaperListAdNarrowInterface nativeWallpaperListAdNarrowInterface) {
        this.nativeWallpaperListAdNarrowInterface = nativeWallpaperListAdNarrowInterface;
    }

    AdLoader adLoader;
    AdLoader.Builder builder;
    /**
     * Set the listener first, because destroyAds calls it unconditionally; the loaded ad is
     * delivered later to the callback below.
     */
    public void LoadNativeAd(String nativeAdID)
    {
        destroyAds();
        if (context == null)
        {
            return;
        }


        this.nativeAdID = nativeAdID;

        adLoader = new AdLoader.Builder(context, nativeAdID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeUnifiedAd = nativeAd;
                        // Any exception while filling the views is caught and dropped, so adLoaded
                        // stays false and the listener hears nothing for that ad.
                        try {
                            populateNativeUnifiedAdView();
                        } catch (Exception e) {

                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Gives the ad a fresh 59 minutes once the user comes back from it.
                        StartInvalidationHandler();
                        nativeWallpaperListAdNarrowInterface.onAdClosed();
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
                        // While the user is away in the opened ad, it does not expire on the timer.
                        StopInvalidationHandler();
                        nativeWallpaperListAdNarrowInterface.onAdOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // The ad arrives later; the timer stop below runs immediately, so an expiry left from the
        // previous ad cannot fire while the new one loads.
        adLoader.loadAd(new AdRequest.Builder().build());
        admobTimedOut = false;
        StopInvalidationHandler();
    }

    public NativeWallpaperLIstAdNarrow(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public NativeWallpaperLIstAdNarrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }
    public NativeWallpaperLIstAdNarrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.native_wallpaper_list_ad_narrow_layout, this);

        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true consumes every touch that reaches the wrapper, so taps on empty parts of
        // the row are not passed to parent views.
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        oldNativeDesign = view.findViewById(R.id.old_design);
        newNativeDesignGrayBtn = view.findViewById(R.id.new_design_gray_btn);
        newNativeDesignColoredBtn = view.findViewById(R.id.new_design_colored_btn);
    }

    public void onDestroy()
    {
        StopInvalidationHandler();
        destroyAds();
    }

    boolean adLoaded = false;
    public void destroyAds()
    {
        // With no ad received yet nativeUnifiedAd is null; the exception is swallowed, and the
        // flag reset and callback still run.
        try {
            nativeUnifiedAd.destroy();
        }
        catch (Exception e){}
        adLoaded=false;
        nativeWallpaperListAdNarrowInterface.onAdDestroyed();
    }

    /**
     * Called for each loaded ad. It hides all variants and activates the one from remote config,
     * with the old design as the fallback. It then sets headline, body, call to action, icon and
     * rating, and hands the ad to that variant's NativeAdView. Last it sets adLoaded, notifies the
     * listener and starts the expiry timer. Because the design is read per ad, a config change
     * shows on the next load.
     */
    private void populateNativeUnifiedAdView() {
        //draw correct native design
        oldNativeDesign.setVisibility(GONE);
        newNativeDesignGrayBtn.setVisibility(GONE);
        newNativeDesignColoredBtn.setVisibility(GONE);
        RemoteConfigHelper.NATIVE_DESIGN_TYPE activeNativeSubType = MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveNativeSubType();
        switch (activeNativeSubType){
            case OLD_DESIGN:
                ActivateNativeDesign(oldNativeDesign);
                break;
            case NEW_DESIGN_GRAY_BTN:
                ActivateNativeDesign(newNativeDesignGrayBtn);
                break;
            case NEW_DESIGN_COLORED_BTN:
                ActivateNativeDesign(newNativeDesignColoredBtn);
                break;
            default:
                ActivateNativeDesign(oldNativeDesign);
                break;
        }

        // Each variant contains its own NativeAdView, so these registrations cover only the
        // variant just activated.
        NativeAdView adView = native_unified_ad_wrap;
        // Register the asset views.
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setCallToActionView(ad_call_to_action);
        adView.setIconView(ad_icon);
        adView.setMediaView(mediaView);


        //Get strings for native ad
        String headline;
        headline = nativeUnifiedAd.getHeadline().toString();

        String tempBody = "";
        // Whatever visibility is set here is replaced below, where the body appears only if no
        // star rating is shown.
        if (nativeUnifiedAd.getBody() == null)
        {
            ad_body.setText("");
            ad_body.setVisibility(INVISIBLE);
        }
        else {
            tempBody = nativeUnifiedAd.getBody();

            SpannableString finalBodyString = FormatNativeAdBody(tempBody);
            ad_body.setText(finalBodyString);
            ad_body.setVisibility(VISIBLE);

        }

        String finalHeadlineString = FormatNativeAdTitle(headline);
        ad_headline.setText(finalHeadlineString);
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();

        // The media view stays hidden in every case; the icon appears only when the ad provides
        // one.
        ad_icon.setVisibility(GONE);
        mediaView.setVisibility(GONE);

        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            ad_icon.setVisibility(VISIBLE);
        }

        // The rating and the body take turns. A rating bar in the design plus a star rating in the
        // ad shows the bar and keeps the body gone; in every other case the body shows, empty when
        // the ad had none.
        ad_body.setVisibility(GONE);
        if (rating_bar != null) {
            adView.setStarRatingView(rating_bar);
            rating_bar.setVisibility(View.GONE);
            if (nativeUnifiedAd.getStarRating() != null) {
                rating_bar.setRating(nativeUnifiedAd.getStarRating().floatValue());
                rating_bar.setVisibility(View.VISIBLE);
            }
            else
            {
                ad_body.setVisibility(VISIBLE);
            }
        }
        else
        {
            ad_body.setVisibility(VISIBLE);
        }


        // Call the NativeAdView's setNativeAd method to register the
        // AdObject.
        adView.setNativeAd(nativeUnifiedAd);

        // Reached only after all views and the ad are registered, so an exception earlier leaves
        // the ad counted as not loaded.
        adLoaded = true;
        nativeWallpaperListAdNarrowInterface.onInterstitialLoaded();

        StartInvalidationHandler();

    }

    public boolean isNativeAdLoaded()
    {
        return (adLoaded && !admobTimedOut);
    }


    /**
     * A headline over 25 characters becomes its first 25 plus "...": 40 characters become 28, and
     * 25 or fewer stay unchanged.
     */
    private String FormatNativeAdTitle(String headline) {
        int MAX_CHARS_FOR_NATIVE_AD_TITLE_DISPLAY = 25;

        String finalHeadlineString = "";
        if (headline.length()> MAX_CHARS_FOR_NATIVE_AD_TITLE_DISPLAY){
            finalHeadlineString = headline.substring(0,MAX_CHARS_FOR_NATIVE_AD_TITLE_DISPLAY)+"...";
        }
        else
        {
            finalHeadlineString = headline;
        }
        return finalHeadlineString;
    }

    /**
     * Truncates the body to 90 characters plus "..." when longer. Only the first line is then
     * indented, by 5 px plus the label's right margin plus the label width, so the text clears the
     * label; other lines start at zero.
     */
    private SpannableString FormatNativeAdBody(String tempBody) {
        String finalBodyString;
        int MAX_CHARS_FOR_NATIVE_AD_BODY_DISPLAY = 90;
        if (tempBody.length()> MAX_CHARS_FOR_NATIVE_AD_BODY_DISPLAY){
            finalBodyString = tempBody.substring(0,MAX_CHARS_FOR_NATIVE_AD_BODY_DISPLAY)+"...";
        }
        else
        {
            finalBodyString = tempBody;
        }


        SpannableString s = new SpannableString(finalBodyString);

        int marginLeftPx = 5;

        RemoteConfigHelper.NATIVE_DESIGN_TYPE activeNativeSubType = MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveNativeSubType();


        int labelWidthDP = 0;
        if (activeNativeSubType == RemoteConfigHelper.NATIVE_DESIGN_TYPE.OLD_DESIGN)
        {
            // The "DP" variables hold dimension resource ids, which the helper turns into pixels.
            // For example, a label of 30 px and a margin of 6 px give an indent of 41 px.
            labelWidthDP = R.dimen.native_ad_label_width;
        }
        else
        {
            labelWidthDP = R.dimen.native_ad_label_width_new_design;
        }


        int labelWidthPx = Utils.ReturnPixelValueFromDimensDP(labelWidthDP);


        int labelRightMarginWidthDP = R.dimen.native_ad_label_right_margin;
        int labelRightMarginWidthPx = com.helper.utils.Utils.ReturnPixelValueFromDimensDP(labelRightMarginWidthDP);



        s.setSpan(new LeadingMarginSpan.Standard(marginLeftPx+labelRightMarginWidthPx+labelWidthPx, 0), 0, s.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }


    private void ActivateNativeDesign(View nativeDesign) {
        // Binds every asset field to views inside the given variant, so the code above writes to
        // the visible design.
        native_unified_ad_wrap = nativeDesign.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = nativeDesign.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);

        ad_body = nativeDesign.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = nativeDesign.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = nativeDesign.findViewById(R.id.ad_icon);
        mediaView = nativeDesign.findViewById(R.id.media_view);
        // Looked up from this whole view rather than from the chosen variant, so it returns the
        // first match in the entire inflated layout.
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        rating_bar = nativeDesign.findViewById(R.id.rating_bar);

        nativeDesign.setVisibility(VISIBLE);
    }

}
