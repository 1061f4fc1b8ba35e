/*
 * Loads one native ad through the Google Mobile Ads AdLoader and fills one of three inflated
 * layout variants, chosen by a remote-config design type, binding its views to the NativeAdView.
 * LoadNativeAd first destroys any previous ad; the loader callback then calls
 * populateNativeUnifiedAdView, which picks the variant via ActivateNativeDesign, sizes the media
 * view, fills text, icon and rating, and reports onInterstitialLoaded. After population a Handler
 * timer marks the ad timed out; opening the ad stops that timer and closing it restarts it. The
 * listener must be set before LoadNativeAd or destroyAds runs, because both paths call it without
 * a null check.
 */
package com.landetor.ringtones.custom.views.native_and_house.listitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.util.Log;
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

public class NativeWallpaperListAd extends RelativeLayout {
    Context context;
    ImageView appIcon;
    Button ad_call_to_action;
    TextView ad_headline;
    TextView ad_body;
    MediaView mediaView;
    AdLoader.Builder builder;
    RatingBar rating_bar;
    /**
     * Layout params of the active variant's media view, captured in ActivateNativeDesign and
     * edited in place when resizing; the cast is to RelativeLayout.LayoutParams, so the media
     * view's parent must be a RelativeLayout.
     */
    LayoutParams media_view_LayoutParams;
    /**
     * The three alternative containers from the inflated layout; populateNativeUnifiedAdView hides
     * all of them and ActivateNativeDesign shows exactly one.
     */
    View newNativeDesignColoredBtn, newNativeDesignGrayBtn, oldNativeDesign;

    private String nativeAdID;
    NativeWallpaperListAdInterface nativeWallpaperListAdInterface;
    /**
     * The most recently loaded ad, kept so that population can read its assets and destroyAds can
     * release it.
     */
    private NativeAd nativeUnifedAd;
    /**
     * Looked up again on every population, so it always points into the most recently activated
     * variant.
     */
    private NativeAdView native_unified_ad_wrap;
    private View main_view_wrapper;
    AdLoader adLoader;


    //marks the shown ad as timed out 59 minutes after it was populated
    //you should disable views connected with admob listener if timed out
    long timeForAdmobInvalidation = 1000*60*59;
    /**
     * Read by isNativeAdLoaded; only the timer runnable sets it, and StopInvalidationHandler
     * clears it.
     */
    boolean admobTimedOut = false;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread constructing
     * the view, and the runnable runs on that thread.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Fires 3,540,000 ms (1000*60*59) after StartInvalidationHandler posts it and calls the
     * listener, which must be non-null by then.
     */
    Runnable runnableForAdmobInvalidation = new Runnable() {
        @Override
        public void run() {
            admobTimedOut = true;
            nativeWallpaperListAdInterface.AdMobInvalidated();

        }
    };
    /**
     * Set true only at the end of a successful population and cleared in destroyAds.
     */
    boolean adLoaded = false;

    /**
     * False before the first LoadNativeAd; true only while the SDK reports a request still in
     * flight.
     */
    public boolean isnativeAdInProcessOfLoading() {
        return adLoader!=null && adLoader.isLoading();
    }

    /**
     * Each constructor stores the context before init, because init inflates the layout with it.
     */
    public NativeWallpaperListAd(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NativeWallpaperListAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NativeWallpaperListAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Removes any pending timeout first, so repeated calls keep a single pending runnable and
     * restart the full 59-minute count.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }
    /**
     * Also resets the timed-out flag, so stopping the timer makes a loaded ad count as valid again
     * in isNativeAdLoaded.
     */
    private void StopInvalidationHandler() {
        admobTimedOut = false;
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        }catch (Exception e){}
    }

    public void setNativeWallpaperListAdInterface(NativeWallpaperListAdInterface nativeWallpaperListAdInterface){
        this.nativeWallpaperListAdInterface = nativeWallpaperListAdInterface;
    }

    /**
     * The previous ad is destroyed and adLoaded cleared before the context check, so even a null
     * context leaves the view empty. Loading is asynchronous, and results arrive through the
     * listeners below.
     */
    public void LoadNativeAd(String nativeAdID){

        destroyAds();

        if(context==null)
            return;

            this.nativeAdID = nativeAdID;

            adLoader = new AdLoader.Builder(context, nativeAdID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    // Stored before populating because population reads every asset from this
                    // field; any exception during population is swallowed, which leaves adLoaded
                    // false and sends no loaded callback.
                    nativeUnifedAd = unifiedNativeAd;
                    try {
                        populateNativeUnifiedAdView();
                    }catch (Exception e){}

                }
            }).withAdListener(new AdListener() {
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
                    // Restarts the full timeout when the user returns from the ad, then notifies
                    // the host.
                    StartInvalidationHandler();
                    nativeWallpaperListAdInterface.onAdClosed();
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
                    // The timer is cancelled while the user is on the opened ad and starts again
                    // when it closes.
                    StopInvalidationHandler();
                    nativeWallpaperListAdInterface.onAdOpened();
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()).build();
            // Issues one request with default targeting; the loader is kept so
            // isnativeAdInProcessOfLoading can query it.
            adLoader.loadAd(new AdRequest.Builder().build());

        admobTimedOut = false;
        // Runs right after the request is issued and before any callback, so a timer left over
        // from the previous ad cannot fire against the new one.
        StopInvalidationHandler();

    }

    private void init() {
        // Inflates into this view; only the three variant containers are captured here, and their
        // inner ad views are resolved later for whichever variant is chosen.
        View view = inflate(context,R.layout.native_wallpaper_list_ad_layout,this);
        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true consumes touches that reach the wrapper so they don't fall through to
        // views underneath.
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) { return true; }
        });

        oldNativeDesign = view.findViewById(R.id.old_design);
        newNativeDesignGrayBtn = view.findViewById(R.id.new_design_gray_btn);
        newNativeDesignColoredBtn = view.findViewById(R.id.new_design_colored_btn);
    }

    public void onDestroy(){
        // The timer is stopped before destroying, so no timeout callback arrives after teardown.
        StopInvalidationHandler();
        destroyAds();
    }
    public void destroyAds(){
        try {
            //nativeUnifedAd is null until the first ad has loaded
            nativeUnifedAd.destroy();
        }catch (Exception e){}
        // Cleared even when no ad existed, and the listener is notified on every call.
        adLoaded = false;
        nativeWallpaperListAdInterface.onAdDestroyed();
    }

    private void populateNativeUnifiedAdView() {

        // All variants are hidden first so that only the one activated below ends up visible.
        oldNativeDesign.setVisibility(GONE);
        newNativeDesignGrayBtn.setVisibility(GONE);
        newNativeDesignColoredBtn.setVisibility(GONE);

        boolean shouldSetMarginForAdTitle;

        // Reads the design type through the static MainActivity instance, so that activity must
        // exist whenever an ad finishes loading.
        RemoteConfigHelper.NATIVE_DESIGN_TYPE activeNativeSubType = MainActivity.mainActivityInstance.getRemoteConfigHelper().getActiveNativeSubType();

        switch (activeNativeSubType){
            case OLD_DESIGN:
                ActivateNativeDesign(oldNativeDesign);
                // Only the old design indents the body text, leaving room beside the title.
                shouldSetMarginForAdTitle = true;
                break;
            case NEW_DESIGN_GRAY_BTN:
                ActivateNativeDesign(newNativeDesignGrayBtn);
                shouldSetMarginForAdTitle = false;
                break;
            case NEW_DESIGN_COLORED_BTN:
                ActivateNativeDesign(newNativeDesignColoredBtn);
                shouldSetMarginForAdTitle = false;
                break;
            default:
                // An unrecognised type falls back to the old layout, but without the body indent.
                ActivateNativeDesign(oldNativeDesign);
                shouldSetMarginForAdTitle = false;
        }



        //check Ad aspect ratio is it tall or wide

        float ad_media_view_aspect_ratio = -1;

        //an ad with no images, or a failing getDrawable, gives a ratio of -1 and leaves the media view size unchanged
        try {
            Drawable d = nativeUnifedAd.getImages().get(0).getDrawable();
            // Width over height of the first image; for example, 1200x628 gives about 1.91.
            ad_media_view_aspect_ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }catch (Exception e){
            ad_media_view_aspect_ratio= -1;
            Log.i("test_aspect_ratio","error "+e.toString());
        }

        Log.i("test_aspect_ratio","aspect ratio--> "+ad_media_view_aspect_ratio);
        // The old design keeps its layout-defined media size; the other designs are resized to the
        // image ratio.
        if(ad_media_view_aspect_ratio>0 && activeNativeSubType != RemoteConfigHelper.NATIVE_DESIGN_TYPE.OLD_DESIGN ){
            //set the size of the media view based on ratio
            SetNewWidthHeightForAdImageWrapper(ad_media_view_aspect_ratio);
        }





        // Registers the asset views with the NativeAdView; setNativeAd is called last, after all
        // views are registered and filled.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setMediaView(mediaView);
        native_unified_ad_wrap.setIconView(appIcon);


        String headline = nativeUnifedAd.getHeadline().toString();
        String body = "";
        // The visibility set in either branch is overridden below by the rating logic, so a
        // missing body ends up as empty but visible text when no rating is shown.
        if(nativeUnifedAd.getBody()==null){
            ad_body.setText(body);
            ad_body.setVisibility(INVISIBLE);
        }else{
            body = nativeUnifedAd.getBody();
            ad_body.setText(FormatNativeAdBody(body,shouldSetMarginForAdTitle));
            ad_body.setVisibility(VISIBLE);
        }


        ad_headline.setText(FormatNativeAdTitle(headline));
        // The icon is hidden unless this ad supplies one, so an icon left from a previous ad is
        // not shown.
        appIcon.setVisibility(GONE);
        if(nativeUnifedAd.getIcon() != null){
            appIcon.setImageDrawable(nativeUnifedAd.getIcon().getDrawable());
            appIcon.setVisibility(VISIBLE);
        }

        ad_call_to_action.setText(nativeUnifedAd.getCallToAction());

        //body is shown only when there is no star rating to show

        ad_body.setVisibility(GONE);
        // A variant without a rating_bar view always shows the body instead.
        if(rating_bar!=null){
            native_unified_ad_wrap.setStarRatingView(rating_bar);
            rating_bar.setVisibility(GONE);
            if(nativeUnifedAd.getStarRating() != null){
                rating_bar.setRating(nativeUnifedAd.getStarRating().floatValue());
                rating_bar.setVisibility(VISIBLE);
            }else{
                ad_body.setVisibility(VISIBLE);
            }
        }else{
            ad_body.setVisibility(VISIBLE);
        }


        native_unified_ad_wrap.setNativeAd(nativeUnifedAd);

        // Marks success, notifies the host through onInterstitialLoaded and starts the 59-minute
        // timeout.
        adLoaded = true;
        nativeWallpaperListAdInterface.onInterstitialLoaded();
        StartInvalidationHandler();

    }

    /**
     * True only for a populated ad whose timer has not fired.
     */
    public boolean isNativeAdLoaded(){
        return adLoaded && !admobTimedOut ;
    }

    /**
     * Headlines over 25 characters are cut to 25 plus "...", so a 30-character title becomes 28
     * characters.
     */
    private String FormatNativeAdTitle(String headline) {
        if(headline.length()>25)
            headline = headline.substring(0,25)+"...";
        return headline;
    }

    /**
     * Truncates the same way at 90 characters. LeadingMarginSpan.Standard(first, 0) indents only
     * the first line, e.g. 24 + 8 + 5 = 37 px, and later lines start at the left edge.
     */
    private SpannableString FormatNativeAdBody(String body, boolean shouldSetMargin) {
        String finalBodyString = body;
        if(finalBodyString.length()>90){
            finalBodyString = finalBodyString.substring(0,90) + "...";
        }

        SpannableString spanString = new SpannableString(finalBodyString);
        if(!shouldSetMargin)
            return spanString;


        int right_margin = Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_width) + Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_right_margin) + 5 ;
        spanString.setSpan(new LeadingMarginSpan.Standard(right_margin, 0), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void LogToConsole(String message) {
        Log.i(getClass().getSimpleName(), message);
    }


    /**
     * Replaces every asset field with the views inside the given variant, so later code always
     * works on the visible one; setSelected(true) lets marquee-ellipsized text scroll if the
     * layout uses it.
     */
    private void ActivateNativeDesign(View view) {
        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        mediaView = view.findViewById(R.id.media_view);
        appIcon = view.findViewById(R.id.app_icon);
        rating_bar = view.findViewById(R.id.rating_bar);
        media_view_LayoutParams = (LayoutParams) mediaView.getLayoutParams();

        view.setVisibility(VISIBLE);
    }

    /**
     * Uses the full screen width and derives the height from the ratio, capped at the max
     * dimension: width 1080 with ratio 1.5 gives 720, while ratio 0.5 gives 2160, which is clamped
     * to the max.
     */
    private void SetNewWidthHeightForAdImageWrapper(float ad_media_view_aspect_ratio) {
        int width = Utils.screenWidth;
        int maxHeight = Utils.ReturnPixelValueFromDimensDP(R.dimen.full_screenmedia_view_max_height);
        // The int cast truncates, so 1080 / 1.91 becomes 565.
        int calculatedHeight = (int) (width / ad_media_view_aspect_ratio);
        int adHeightToSet;

        if(calculatedHeight > maxHeight){
            //use max height
            adHeightToSet = maxHeight;
            Log.i("test_aspect_ratio","aspect ratio--> stavlja na max");
        }else{
            //use calculated height
            adHeightToSet = calculatedHeight;
            Log.i("test_aspect_ratio","aspect ratio--> spodesava na ponudjenu");
        }

        media_view_LayoutParams.height = adHeightToSet;
        media_view_LayoutParams.width = width;

        mediaView.setLayoutParams(media_view_LayoutParams);
    }






    /**
     * Host callbacks; the view calls each of these without a null check.
     */
    public interface NativeWallpaperListAdInterface {
        void onAdOpened();

        void onAdDestroyed();

        void onAdClosed();

        void onInterstitialLoaded();

        void AdMobInvalidated();

    }
}
