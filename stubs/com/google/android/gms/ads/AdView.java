// Stand-in for the Google Mobile Ads SDK (not served here), written for this project: only the members the project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner that shows the text "Test ad" and reports onAdLoaded on the main looper. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean loading = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Test ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!destroyed && adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        destroyed = true;
    }
}
