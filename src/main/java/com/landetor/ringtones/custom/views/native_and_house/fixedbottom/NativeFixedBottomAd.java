/*
 * Keeps one native ad in a fixed bottom layout and loads it through the AdLoader using the view's
 * own context. LoadNativeAd destroys the previous ad, which also notifies the listener, and then
 * requests a new one. On arrival, populateUnifiedAdView truncates and indents the text, binds the
 * ad, notifies the listener and starts a 59-minute timer that tells the listener when the ad
 * expires. While the user has the ad open the timer is stopped, and on return it restarts from
 * zero. Every listener call is made without a null check, so the listener must be set before
 * loading or destroying.
 */
package com.landetor.ringtones.custom.views.native_and_house.fixedbottom;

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
import com.helper.utils.Utils;

public class NativeFixedBottomAd extends RelativeLayout{
    private NativeAd unifiedNativeAd;
    private String nativeAdID;
    Context context;
    AdLoader adLoader;
    TextView ad_headline;
    TextView ad_body;
    Button ad_call_to_action;
    ImageView ad_icon;
    AdLoader.Builder builder;
    private NativeAdView unifiedNativeAdView;
    MediaView mediaView;
    NativeFixedBottomAdInterface nativeFixedBottomAdInterface;
    /**
     * 3,540,000 ms is 59 minutes, counted from populate or from the last close of the opened ad.
     */
    long timeForAdmobInvalidation=3540000;
    boolean admobTimedOut=false;
    Handler handlerForAdmobInvalidation=new Handler();
    /**
     * Unlike a silent flag, this also calls AdMobInvalidated, so the host hears of expiry without
     * polling.
     */
    Runnable runnableForAdmobInvalidation=new Runnable() {
        @Override
        public void run() {
            admobTimedOut=true;
            nativeFixedBottomAdInterface.AdMobInvalidated();
        }
    };

    public boolean isnativeAdInProcessOfLoading(){
        // False before the first load, since no loader exists yet.
        return adLoader != null && adLoader.isLoading();
    }

    private void StartInvalidationHandler(){
        // Cancelling first keeps at most one expiry runnable pending.
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation,timeForAdmobInvalidation);
    }
    private void StopInvalidationHandler(){
        // Clearing the flag here makes an opened or reloaded ad count as fresh.
        admobTimedOut=false;
        try {
            handlerForAdmobInvalidation.removeCallbacks(runnableForAdmobInvalidation);
        }catch(Exception e){

        }
    }
    public void setNativeFixedBottomAdInterface(NativeFixedBottomAdInterface nativeFixedBottomAdInterface) {
        this.nativeFixedBottomAdInterface = nativeFixedBottomAdInterface;
    }

    public void LoadNativeAd(String nativeAdID) {
        // destroyAds calls onAdDestroyed even when no ad exists, so a first load already notifies
        // the listener.
        destroyAds();
        if(context ==null)
            return;
        this.nativeAdID=nativeAdID;
        adLoader = new AdLoader.Builder(context, this.nativeAdID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeUnifiedAdd) {
                        // Kept so destroyAds can release it; exceptions thrown while populating
                        // are swallowed before the loaded callback.
                        unifiedNativeAd =nativeUnifiedAdd;
                        try {
                            populateUnifiedAdView();
                        }catch (Exception e){

                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        nativeFixedBottomAdInterface.onAdFailedToLoad();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The restart gives the ad a full 59 minutes again after the user comes
                        // back from it.
                        StartInvalidationHandler();
                        nativeFixedBottomAdInterface.onAdClosed();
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
                        // Opening the ad cancels its expiry timer and clears the flag, so the
                        // ad is not marked stale while the user is on it.
                        StopInvalidationHandler();
                        nativeFixedBottomAdInterface.onAdOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();
        // The request is asynchronous; stopping the timer here keeps the previous ad's countdown
        // from expiring the new one.
        adLoader.loadAd(new AdRequest.Builder().build());
        admobTimedOut=false;
        StopInvalidationHandler();
    }
    public NativeFixedBottomAd(Context context) {
        super(context);
        this.context=context;
        init();
    }
    public NativeFixedBottomAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public NativeFixedBottomAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }


    private void init(){
        // Inflated with this view as the parent, so the lookups resolve in the inflated layout.
        View view=View.inflate(context, R.layout.native_fixed_bottom_ad_layout,this);
        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Swallow touches so they don't reach views underneath
        main_view_wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        unifiedNativeAdView = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);
        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
    }
    public void onDestroy() {
        // Removes the pending runnable, so AdMobInvalidated cannot fire after teardown.
        StopInvalidationHandler();
        destroyAds();
    }
    public void destroyAds() {
        // The catch absorbs the call on a null field before any ad has loaded; adLoaded is cleared
        // and the listener is notified either way.
        try {
            unifiedNativeAd.destroy();
        }catch (Exception e){

        }
        adLoaded=false;
        nativeFixedBottomAdInterface.onAdDestroyed();
    }
    private View main_view_wrapper;
    private void populateUnifiedAdView() {
        // The asset views are registered with NativeAdView before setNativeAd, so the SDK knows
        // which views hold which asset.
        unifiedNativeAdView.setHeadlineView(ad_headline);
        unifiedNativeAdView.setBodyView(ad_body);
        unifiedNativeAdView.setCallToActionView(ad_call_to_action);
        unifiedNativeAdView.setIconView(ad_icon);
        unifiedNativeAdView.setMediaView(mediaView);

        String headline = unifiedNativeAd.getHeadline().toString();
        if(unifiedNativeAd.getBody()==null){
            ad_body.setText("");
            // INVISIBLE keeps the body's space in the layout, unlike GONE.
            ad_body.setVisibility(View.INVISIBLE);
        }else {
            String body = unifiedNativeAd.getBody();
            ad_body.setText(FormatNativeAdBody(body));
            ad_body.setVisibility(View.VISIBLE);
        }
        ad_headline.setText(FormatNativeAdTitle(headline));
        ad_call_to_action.setText(unifiedNativeAd.getCallToAction());


        NativeAd.Image icon = unifiedNativeAd.getIcon();
        // The icon and media views are reset on every populate; the media view stays hidden, and
        // the icon shows only when the ad has one.
        ad_icon.setVisibility(View.GONE);
        mediaView.setVisibility(View.GONE);
        if(icon!=null) {
            ad_icon.setImageDrawable(icon.getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        // Set after binding, so the listener's loaded callback already sees the ad as loaded.
        adLoaded=true;
        nativeFixedBottomAdInterface.onInterstitialLoaded();
        StartInvalidationHandler();
    }
    boolean adLoaded=false;

    /**
     * True only while an ad is bound and its timer has not fired.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded &&!admobTimedOut;
    }

    /**
     * A 30-character headline becomes its first 25 characters plus "...", 28 in all; 25 or fewer
     * are returned unchanged.
     */
    private String FormatNativeAdTitle(String s) {
        int maxchars = 25;
        if(s.length()>maxchars){

            return s.substring(0,maxchars)+"...";
        }
        return s;
    }

    // Truncates the body and indents its first line to leave room for the ad label
    private SpannableString FormatNativeAdBody(String s) {
        // A 100-character body becomes 90 characters plus "...", 93 in all, before the span is
        // applied.
        int maxchars = 90;
        if(s.length()>maxchars){

            s = s.substring(0,maxchars)+"...";
        }

        SpannableString spannableString = new SpannableString(s);
        // The label width and its right margin are converted to pixels; the extra 5 is added after
        // conversion, so it is in raw pixels, and the second argument 0 leaves later lines
        // unindented.
        int leftmargin = Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_width)+ Utils.ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_right_margin);
        spannableString.setSpan(new LeadingMarginSpan.Standard(leftmargin+5,0),0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Host callbacks for load, expiry, close, open, destroy and failed load of this bottom ad.
     */
    public interface NativeFixedBottomAdInterface {
        void onInterstitialLoaded();
        void AdMobInvalidated();

        void onAdClosed();
        void onAdOpened();
        void onAdDestroyed();
        void onAdFailedToLoad();
    }

}
