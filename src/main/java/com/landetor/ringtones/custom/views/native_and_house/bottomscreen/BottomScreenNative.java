/*
 * Loads a single native ad through the Google Mobile Ads AdLoader and renders it into an inflated
 * bottom layout, which starts invisible. LoadNativeAd first releases any previous ad and then
 * builds a loader. The loader's loaded callback fills the NativeAdView in
 * populateNativeUnifiedAdView, which marks the ad loaded, notifies the listener and starts an
 * expiry timer. isNativeAdLoaded combines the loaded flag with that timer's flag. The X button,
 * the SDK close event and InvalidateIfNeded all hide the view and clear the flag. The listener
 * must be set before loading, because the loaded, failed, opened and closed paths call it without
 * a null check.
 */
package com.landetor.ringtones.custom.views.native_and_house.bottomscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetor.template.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class BottomScreenNative extends RelativeLayout{
    private NativeAd nativeUnifiedAd;
    private String nativeAdID;
    Context context;
    AdLoader adLoader;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    AdLoader.Builder builder;
    private NativeAdView native_unified_ad_wrap;
    private Activity activity;
    MediaView mediaView;
    AdMobNativeBootomScreenInterafce adMobNativeBootomScreenInterafce;
    View x_close;
    /**
     * 3,540,000 ms is 59 minutes; after that, a loaded ad is reported as not loaded even though it
     * is still bound to the view.
     */
    long timeForAdmobInvalidation=3540000;
    /**
     * Only the delayed runnable sets this, and stopping or restarting the timer resets it to
     * false.
     */
    boolean admobTimedOut=false;
    Handler handlerForAdmobInvalidation=new Handler();
    /**
     * Posted to the looper of the thread that built the view; it only flips the flag, so expiry is
     * noticed the next time isNativeAdLoaded is polled and the listener is never told.
     */
    Runnable runnableForAdmobInvalidation=new Runnable() {
        @Override
        public void run() {
            admobTimedOut=true;
        }
    };

    /**
     * Cancelling first keeps at most one expiry runnable pending, so a new ad restarts the
     * 59-minute count from zero instead of stacking timers.
     */
    private void StartInvalidationHandler(){
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }
    /**
     * Also clears the expiry flag, so stopping the timer makes a bound ad count as fresh again.
     */
    private void StopInvalidationHandler(){
        admobTimedOut=false;
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        }catch(Exception e){

        }
    }

    /**
     * Only forwards to the listener's shown callback; visibility and load state are untouched.
     */
    public void LogBottomNativeShown() {
        adMobNativeBootomScreenInterafce.onInterstitalShown();
    }

    public void setAdMobNativeBootomScreenInterafce(AdMobNativeBootomScreenInterafce adMobNativeBootomScreenInterafce) {
        this.adMobNativeBootomScreenInterafce = adMobNativeBootomScreenInterafce;
    }

    public void LoadNativeAd(Activity activity, String nativeAdID) {
        // Runs before the null check, so even a call with a null activity drops the old ad and
        // leaves isNativeAdLoaded false.
        destroyAds();
        if(activity ==null)
            return;
        this.activity = activity;
        this.nativeAdID=nativeAdID;
        adLoader = new AdLoader.Builder(this.activity, this.nativeAdID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeUnifiedAdd) {
                        // Kept so destroyAds can release it later; any exception thrown while
                        // populating is swallowed, so the listener may never hear about this ad.
                        nativeUnifiedAd=nativeUnifiedAdd;
                        try {
                            populateNativeUnifiedAdView();
                        }catch (Exception e){

                        }

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobNativeBootomScreenInterafce.onInterstitialFailedToLoad();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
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
                        adMobNativeBootomScreenInterafce.OnNativeOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();
        // The request is asynchronous; stopping the timer here keeps a countdown left over from
        // the previous ad from expiring the one now loading.
        adLoader.loadAd(new AdRequest.Builder().build());
        admobTimedOut=false;
        StopInvalidationHandler();
    }
    public BottomScreenNative(Context context) {
        super(context);
        this.context=context;
        init();
    }
    public BottomScreenNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public BottomScreenNative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }


    private void init(){
        // Inflated with this view as the parent, so the lookups below resolve inside the inflated
        // hierarchy.
        View view=View.inflate(context, R.layout.native_single_page_bottom,this);
        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Swallow touches so they don't reach views underneath
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        // Selected text views are what marquee ellipsizing needs in order to scroll, if the layout
        // enables it.
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
        adImageWrapper = view.findViewById(R.id.adImageWrapper);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        x_close = findViewById(R.id.x_close);
        x_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseInterstititial();
            }
        });
        // Starts hidden, and neither loading nor populating an ad makes it visible.
        setVisibility(View.INVISIBLE);

    }
    public void onDestroy() {
        // Removes the pending runnable from the handler before the ad is released.
        StopInvalidationHandler();
        destroyAds();
    }
    private void destroyAds() {
        // The catch absorbs the call on a null field when no ad has arrived yet, so this can run
        // before the first load.
        try {
            nativeUnifiedAd.destroy();
        }catch (Exception e){

        }
        adLoaded=false;
    }

    View adImageWrapper;
    private View main_view_wrapper;
    View ad_content_wrap;
    private void populateNativeUnifiedAdView() {
        // The asset views are registered with NativeAdView before setNativeAd, so the SDK knows
        // which views show which asset.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        // A missing body collapses with GONE, so the layout closes the gap it would leave.
        if(nativeUnifiedAd.getBody()==null){
            ad_body.setText("");
            ad_body.setVisibility(View.GONE);
        }else {
            ad_body.setText(nativeUnifiedAd.getBody());
            ad_body.setVisibility(View.VISIBLE);
        }


        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());
        NativeAd.Image icon = nativeUnifiedAd.getIcon();
        // Both views are reset to GONE on every populate; the media view stays hidden, and the
        // icon comes back only when the ad supplies one.
        ad_icon.setVisibility(View.GONE);
        mediaView.setVisibility(View.GONE);
        if(icon!=null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        // Set only after the ad is bound, so the listener's loaded callback already sees
        // isNativeAdLoaded as true.
        adLoaded=true;
        adMobNativeBootomScreenInterafce.onInterstitialLoaded();
        StartInvalidationHandler();
    }
    boolean adLoaded=false;

    /**
     * True only while an ad is bound and fewer than 59 minutes have passed since it was populated.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded&&!admobTimedOut;
    }

    /**
     * The NativeAd is not destroyed here; it stays referenced until the next LoadNativeAd or
     * onDestroy.
     */
    public void CloseInterstititial() {
        adMobNativeBootomScreenInterafce.onInterstitialClosed();
        setVisibility(View.INVISIBLE);
        adLoaded=false;
    }


    /**
     * Returns true only when a visible view was just closed; an invisible view is left as it is.
     */
    public boolean InvalidateIfNeded() {
        if(getVisibility()==View.VISIBLE){
            CloseInterstititial();
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        return getVisibility()==View.VISIBLE;
    }
    public interface AdMobNativeBootomScreenInterafce{
        void onInterstitalShown();
        void onInterstitialLoaded();
        void onInterstitialFailedToLoad();
        void onInterstitialClosed();
        void OnNativeOpened();
    }

}
