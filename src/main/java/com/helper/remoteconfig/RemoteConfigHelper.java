/*
 * Wraps Firebase Remote Config for one activity: it registers local defaults, fetches and
 * activates remote values each time the activity resumes, and exposes flags read from them. After
 * each successful fetch it recomputes cached state (native ad design, promo-unlock flag), notifies
 * in-app listeners with a local broadcast and asks the main activity to rebuild its ringtone list.
 * The instance getters return the cached fields, while the static getters read the Remote Config
 * singleton directly, so they reflect whatever values were last activated. taskStarted keeps one
 * fetch in flight at a time.
 */
package com.helper.remoteconfig;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.entry.EntryData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.helper.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHelper {
    final static private String VERSION_FOR_FORCE_UPDATE = "ver_code_for_force_update";
    private static final String NATIVE_DESIGN_TYPE_KEY = "native_ads_design_type";
    private static final String NATIVE_FULLSCREEN_DESIGN_TYPE_KEY = "native_fullscreen_design";
    Activity activityInstance;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    boolean taskStarted = false;
    private NATIVE_DESIGN_TYPE activeNativeSubType = NATIVE_DESIGN_TYPE.OLD_DESIGN;
    private NATIVE_FULLSCREEN_DESIGN_TYPE activeFullScreenNativeSubType = NATIVE_FULLSCREEN_DESIGN_TYPE.OLD_DESIGN_TYPE;
    private boolean promoUnlockViewActive = false;
    private static final String PROMO_UNLOCK_ACTIVE_KEY = "promo_unlock_active";
    private static final String has_pro_label = "has_pro_label";
    private static final String app_start_with_most_popular_screen = "app_start_with_most_popular_screen";
    private static final String interstitial_first_on_entry = "interstitial_first_on_entry";
    private static final String interstitial_first_sat_as = "interstitial_first_set_as";
    private static final String most_pupular_screen_visible = "most_pupular_screen_visible";
    private static final String revoke_consent_settings_required = "revoke_consent_settings_required";

    public RemoteConfigHelper(Activity activityInstance) {
        this.activityInstance = activityInstance;
        InitializeRemoteConfig();
    }

    private void InitializeRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Values cached within the last hour are reused instead of fetched again, so repeated
        // resumes within that window do not hit the network.
        mFirebaseRemoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build());
        // Getters return these defaults until a fetch activates remote values; for example, the
        // force-update key is -1, so no build is forced to update before a fetch.
        Map<String, Object> defFRCValues = new HashMap<>();
        defFRCValues.put(NATIVE_DESIGN_TYPE_KEY, "old_design");
        defFRCValues.put(VERSION_FOR_FORCE_UPDATE, -1);
        defFRCValues.put(NATIVE_FULLSCREEN_DESIGN_TYPE_KEY, "old_design_type");
        defFRCValues.put(PROMO_UNLOCK_ACTIVE_KEY, false);
        defFRCValues.put(has_pro_label, true);
        defFRCValues.put(most_pupular_screen_visible, true);
        defFRCValues.put(app_start_with_most_popular_screen, true);
        defFRCValues.put(interstitial_first_on_entry, false);
        defFRCValues.put(interstitial_first_sat_as, false);
        defFRCValues.put(revoke_consent_settings_required, false);
        mFirebaseRemoteConfig.setDefaultsAsync(defFRCValues);

        // The cached state is computed once from the defaults here, so the getters have values
        // before the first fetch completes.
        Utils.ReplacePositionForAdAboveMostPopularCategory();
        setActiveNativeSubType();
        setPromoUnlockState();
    }

    private void StartFRCFetchTask() {
        // Repeated onResume calls must not start overlapping fetches. The flag is cleared on
        // completion, whether the fetch succeeded or not; the listener is not tied to the
        // activity, so a stop during the fetch does not drop it and leave the flag set.
        if (taskStarted) {
            LogToConsole("task allready started");
            return;
        }
        taskStarted = true;
        LogToConsole("task_started");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Cached values and listeners are refreshed only when fetchAndActivate
                        // succeeded; on failure the previous state is kept and only the flag is
                        // cleared.
                        if (task.isSuccessful()) {
                            setActiveNativeSubType();
                            setPromoUnlockState();
                            InappLabelChanged();
                            Utils.ReplacePositionForAdAboveMostPopularCategory();
                            // Any exception from the main activity refresh is swallowed so that
                            // the flag below is still cleared and later fetches can run.
                            try{
                                MainActivity.mainActivityInstance.ResetAppropriateRingtonesList();
                            } catch (Exception e){

                            }
                        }
                        LogToConsole("task_finished");
                        taskStarted = false;
                    }
                });
    }

    /**
     * Reads the live Remote Config value each call, so it follows the most recently activated
     * fetch.
     */
    public boolean isRevokeGdprSettingsBtnRequired() {
        return mFirebaseRemoteConfig.getBoolean(revoke_consent_settings_required);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process with the
     * same action string receive it.
     */
    private void InappLabelChanged() {
        Intent intent = new Intent("INAPP_LABEL_CHANGED");
        LocalBroadcastManager.getInstance(AppClass.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Each resume tries a fetch; the guard in StartFRCFetchTask drops calls made while one is
     * still running.
     */
    public void onResume() {
        StartFRCFetchTask();
    }

    public boolean isForceUpdateRequired() {
        // version code of this build
        long currVersionCode = 13201L;
        long verCodeForUpdate = mFirebaseRemoteConfig.getLong(VERSION_FOR_FORCE_UPDATE);
        LogToConsole("verCodeForUpdate--> " + verCodeForUpdate);
        // Example: a remote value of 13300 gives 13201 < 13300, so an update is required; the
        // default of -1 never forces one.
        return currVersionCode < verCodeForUpdate;
    }

    private void LogToConsole(String message) {
    }

    /**
     * Assigns the same fixed design types and ad unit IDs on every call; no Remote Config key is
     * read here, so fetched values do not change them.
     */
    public void setActiveNativeSubType() {
        activeNativeSubType = NATIVE_DESIGN_TYPE.NEW_DESIGN_COLORED_BTN;
        EntryData.ADMOB_NATIVE_RINGTONE_LIST_ADS = EntryData.ADMOB_NATIVE_RINGTONE_LIST_ADS_OLD_DESIGN;
        EntryData.ADMOB_NATIVE_WALLPAPER_LIST_ADS = EntryData.ADMOB_NATIVE_WALLPAPER_LIST_ADS_OLD_DESIGN;
        EntryData.ADMOB_NATIVE_CATEGORY_LIST_ADS = EntryData.ADMOB_NATIVE_CATEGORY_LIST_ADS_OLD_DESIGN;
        // fullscreen types
        activeFullScreenNativeSubType = NATIVE_FULLSCREEN_DESIGN_TYPE.OLD_DESIGN_TYPE;
        EntryData.ADMOB_CUSTOM_FULLSCREEN_NATIVE_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";
    }

    public NATIVE_DESIGN_TYPE getActiveNativeSubType() {
        return activeNativeSubType;
    }

    public NATIVE_FULLSCREEN_DESIGN_TYPE getActiveFullScreenNativeSubType() {
        return activeFullScreenNativeSubType;
    }

    public boolean isPromoUnlockViewActive() {
        return promoUnlockViewActive;
    }

    public void setPromoUnlockState() {
        promoUnlockViewActive = mFirebaseRemoteConfig.getBoolean(PROMO_UNLOCK_ACTIVE_KEY);
        LogToConsole("promoUnlockViewActive--> " + promoUnlockViewActive);
    }

    /**
     * getValue exposes the int code attached to each constant, for callers that store or compare
     * designs as numbers.
     */
    public enum NATIVE_DESIGN_TYPE {
        OLD_DESIGN(0),
        NEW_DESIGN_GRAY_BTN(2),
        NEW_DESIGN_COLORED_BTN(3);

        private final int value;

        NATIVE_DESIGN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NATIVE_FULLSCREEN_DESIGN_TYPE {
        OLD_DESIGN_TYPE(0),
        NEW_DESIGN_TYPE(1);

        private final int value;

        NATIVE_FULLSCREEN_DESIGN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Static so it can be called without an instance; before defaults are registered, a key with
     * no value reads as false.
     */
    public static boolean isProVariant() {
        return FirebaseRemoteConfig.getInstance().getBoolean(has_pro_label);
    }

    public static boolean isMostPopularScreenOnStart() {
        return FirebaseRemoteConfig.getInstance().getBoolean(app_start_with_most_popular_screen);
    }

    public static boolean isInterstitialFirstOnEntry() {
        return FirebaseRemoteConfig.getInstance().getBoolean(interstitial_first_on_entry);
    }

    public static boolean isInterstitialFirstOnSatAs() {
        return FirebaseRemoteConfig.getInstance().getBoolean(interstitial_first_sat_as);
    }

    public static boolean isMostPopularScreenVisible() {
        return FirebaseRemoteConfig.getInstance().getBoolean(most_pupular_screen_visible);
    }
}
