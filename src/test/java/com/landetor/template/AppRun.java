package com.landetor.template;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landetor.ringtones.custom.views.loader.LoaderView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Test helper: starts the app as the launcher does and walks its views. */
public class AppRun {

    /** Starts the app as the launcher does and waits out the loader's loading time. */
    public static ActivityController<MainActivity> Launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.freemusic.topringtones");
        assertNotNull("no launcher activity in the manifest", launch);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Idle(LoaderView.LOADING_TIME_MS + 100);
        return controller;
    }

    /** Launches, taps Continue on the loader and lets the delayed first-screen work run. */
    public static MainActivity StartAndContinue() {
        MainActivity activity = Launch().get();
        activity.findViewById(R.id.loader_continue).performClick();
        Idle(1500);
        return activity;
    }

    public static void Idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    public static List<String> ShownTexts(View view) {
        List<String> texts = new ArrayList<>();
        Collect(view, texts);
        return texts;
    }

    private static void Collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                Collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Continue, then back closes the entry interstitial: the popular list is on screen. */
    public static MainActivity Start() {
        MainActivity a = StartAndContinue();
        a.onBackPressed();
        Idle(300);
        return a;
    }

    public static <T> T Find(View v, Class<T> c) {
        if (c.isInstance(v) && v.isShown()) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = Find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    /** The shown TextView with exactly this text, or null. */
    public static TextView Text(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = Text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
