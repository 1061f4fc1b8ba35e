/*
 * Sets up app-wide state when the process starts and hands it out through static accessors: the
 * application context, the default preferences, a Picasso instance and ringtones database built on
 * first use, and Firebase event logging. onCreate must run before any static accessor, since they
 * all read appContext. It stores the version code of the first run once. It also keeps a running
 * total of time in the app in preferences through a main-looper ticker that the owner starts and
 * stops, and that total sets TimeInAppMoreThanLimitTimeForRate.
 */
package com.landetor.template;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landetor.ringtones.database.RingtonesDatabase;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Application class: the app context, the shared preferences, the Picasso and database singletons,
 * analytics logging and the time-in-app ticker used by the rate conditions.
 */
public class AppClass extends Application {

    private static final String FIRST_INSTALL_VERSION_CODE_PREFS_KEY = "FIRST_INSTALL_VERSION_CODE_PREFS_KEY";
    private static final String TIME_IN_APP_PREFS_KEY = "TIME_IN_APP_PREFS_KEY";
    /**
     * 3 * 60 * 1000 = 180000 ms, so the rate flag turns true once three minutes of counted time
     * are stored.
     */
    private static final long TIME_IN_APP_LIMIT_FOR_RATE_MS = 3 * 60 * 1000;
    /**
     * Each tick saves the time since the previous one, so at most about ten seconds go uncounted
     * if the process ends between ticks.
     */
    private static final long TICKER_INTERVAL_MS = 10 * 1000;

    private static Context appContext;
    private static Picasso picassoInstance;
    private static RingtonesDatabase ringtonesDatabase;

    public static ConsentForm consentForm;
    public static int FirstInstallBgVersionCode;
    public static boolean TimeInAppMoreThanLimitTimeForRate;

    private Handler tickerHandler;
    private boolean tickerRunning = false;
    /**
     * elapsedRealtime of the last moment added to the total; it is reset at start so time spent
     * while stopped is not counted.
     */
    private long tickerLastTime;

    public enum FIREBASE_LOG_EVENT_SET_TYPE {
        RINGTONE_SET_EVENT,
        NOTIF_RINGTONE_SET_EVENT,
        ALARM_RINGTONE_SET_EVENT,
        CONTACT_RINGTONE_SET_EVENT
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The handler posts to the main looper, so each tick runs on the UI thread.
        tickerHandler = new Handler(Looper.getMainLooper());

        // the version code of the first run is stored once and kept across updates
        SharedPreferences prefs = getSharedPreferences();
        if (!prefs.contains(FIRST_INSTALL_VERSION_CODE_PREFS_KEY)) {
            // Stays 0 if the package lookup throws; that 0 is then stored and kept like any real
            // version code.
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            prefs.edit().putInt(FIRST_INSTALL_VERSION_CODE_PREFS_KEY, versionCode).apply();
        }
        FirstInstallBgVersionCode = prefs.getInt(FIRST_INSTALL_VERSION_CODE_PREFS_KEY, 0);
        // Read from the stored total so the flag is correct before the ticker's first tick.
        TimeInAppMoreThanLimitTimeForRate = prefs.getLong(TIME_IN_APP_PREFS_KEY, 0) >= TIME_IN_APP_LIMIT_FOR_RATE_MS;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** One store for the whole app: the default preferences. */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; appContext must already be
     * set by onCreate.
     */
    public static synchronized Picasso getPicassoInstance() {
        if (picassoInstance == null)
            picassoInstance = new Picasso.Builder(appContext).build();
        return picassoInstance;
    }

    public static synchronized RingtonesDatabase getRigtonesDatabase() {
        if (ringtonesDatabase == null)
            ringtonesDatabase = new RingtonesDatabase(appContext);
        return ringtonesDatabase;
    }

    public static void LogEventUsingFirebase(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    /** Counts the sounds set per type and logs e.g. "ringtone_set_event_3". */
    public static void LogNumberOfSoundSet(Context context, FIREBASE_LOG_EVENT_SET_TYPE type) {
        String key = "NUMBER_OF_SOUNDS_SET_" + type.name();
        // Each type counts under its own key, e.g. NUMBER_OF_SOUNDS_SET_ALARM_RINGTONE_SET_EVENT,
        // and the new count is stored before the event is logged.
        int count = getSharedPreferences().getInt(key, 0) + 1;
        getSharedPreferences().edit().putInt(key, count).apply();
        LogEventUsingFirebase(context, type.name().toLowerCase(Locale.ROOT) + "_" + count);
    }

    public static boolean IsManageConsentBtnRequired(boolean remoteFlag) {
        return remoteFlag;
    }

    private final Runnable tickerRunnable = new Runnable() {
        @Override
        public void run() {
            AddTimeSpentInApp();
            // Reposts itself, so ticks continue until StopTimeInAppTicker removes the callback.
            tickerHandler.postDelayed(this, TICKER_INTERVAL_MS);
        }
    };

    public void StartTimeInappTicker() {
        // The guard keeps a second start from posting a second repeating runnable.
        if (tickerRunning)
            return;
        tickerRunning = true;
        tickerLastTime = SystemClock.elapsedRealtime();
        tickerHandler.postDelayed(tickerRunnable, TICKER_INTERVAL_MS);
    }

    public void StopTimeInAppTicker() {
        if (!tickerRunning)
            return;
        tickerHandler.removeCallbacks(tickerRunnable);
        // Adds the partial interval since the last tick, e.g. stopping 4 s after a tick saves
        // those 4 s.
        AddTimeSpentInApp();
        tickerRunning = false;
    }

    private void AddTimeSpentInApp() {
        long now = SystemClock.elapsedRealtime();
        // Adds the time since the previous tick or start to the stored total; e.g. 170000 stored
        // plus 10000 gives 180000, which reaches the limit.
        long total = getSharedPreferences().getLong(TIME_IN_APP_PREFS_KEY, 0) + (now - tickerLastTime);
        tickerLastTime = now;
        getSharedPreferences().edit().putLong(TIME_IN_APP_PREFS_KEY, total).apply();
        TimeInAppMoreThanLimitTimeForRate = total >= TIME_IN_APP_LIMIT_FOR_RATE_MS;
    }
}
