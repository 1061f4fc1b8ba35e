package com.landetor.ringtones.custom.views.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.landetor.template.R;

/**
 * Start screen over everything. ShowLoader waits out the loading time, in which the categories request
 * started by MainActivity can arrive, then lets MainActivity build the first screen and load the
 * ads, and offers Continue; CloseLoader hides it.
 */
public class LoaderView extends RelativeLayout {

    public static final int LOADING_TIME_MS = 3000;

    public interface loaderInterface {
        void InitializeFirstScreen();
        void LoadInterstitials();
        void ContinueButtonClicked();
        void LoaderClosed();
    }

    private loaderInterface loaderInterface;
    private final View continueButton;

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ringtones_view_loader, this);
        setClickable(true);
        continueButton = findViewById(R.id.loader_continue);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loaderInterface.ContinueButtonClicked();
            }
        });
    }

    public void setLoaderInterface(loaderInterface loaderInterface) {
        this.loaderInterface = loaderInterface;
    }

    public void ShowLoader() {
        setVisibility(VISIBLE);
        continueButton.setVisibility(INVISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaderInterface.InitializeFirstScreen();
            }
        }, LOADING_TIME_MS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaderInterface.LoadInterstitials();
                continueButton.setVisibility(VISIBLE);
            }
        }, LOADING_TIME_MS);
    }

    /** With animate the view fades out; it is GONE at once either way. */
    public void CloseLoader(boolean animate) {
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            startAnimation(fade);
        }
        setVisibility(GONE);
        loaderInterface.LoaderClosed();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
