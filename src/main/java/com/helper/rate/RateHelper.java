package com.helper.rate;

import android.content.Context;

import com.landetor.ringtones.custom.views.dialogs.DialogRateApp;
import com.landetor.template.AppClass;

/**
 * Decides when to ask for a rating: after enough entries or time in the app, on the second
 * set-as, and only until the user has finished with the rate process.
 */
public class RateHelper {
    private static final String ENTRY_NUMBER_PREFS_KEY = "RATE_ENTRY_NUMBER_PREFS_KEY";
    private static final String SET_AS_COUNTER_PREFS_KEY = "RATE_SET_AS_COUNTER_PREFS_KEY";
    private static final int MIN_ENTRIES = 2;
    private static final int SET_AS_THRESHOLD = 2;

    private RateHelperInterface rateHelperInterface;

    public interface RateHelperInterface {
        void ShowDoYouLikeAppDialog();
        void ShowRateAppDialog();
    }

    public RateHelper() {
    }

    public void setRateHelperInterface(RateHelperInterface rateHelperInterface) {
        this.rateHelperInterface = rateHelperInterface;
    }

    /** Counts the app entries (one per MainActivity creation). */
    public static void StoreEntryNumber(Context context) {
        int entries = AppClass.getSharedPreferences().getInt(ENTRY_NUMBER_PREFS_KEY, 0);
        AppClass.getSharedPreferences().edit().putInt(ENTRY_NUMBER_PREFS_KEY, entries + 1).apply();
    }

    public static boolean AdditinalRateCondition(Context context) {
        return AppClass.getSharedPreferences().getInt(ENTRY_NUMBER_PREFS_KEY, 0) >= MIN_ENTRIES
                || AppClass.TimeInAppMoreThanLimitTimeForRate;
    }

    /** Called after each successful set-as; fires the "do you like the app" dialog when due. */
    public boolean RateConditionsFulfilledAndRateFired() {
        if (AppClass.getSharedPreferences().getBoolean(DialogRateApp.KEY_USER_FINISHED_WITH_RATE_PROCESS, false))
            return false;
        int setAsCounter = AppClass.getSharedPreferences().getInt(SET_AS_COUNTER_PREFS_KEY, 0) + 1;
        AppClass.getSharedPreferences().edit().putInt(SET_AS_COUNTER_PREFS_KEY, setAsCounter).apply();
        if (setAsCounter >= SET_AS_THRESHOLD && AdditinalRateCondition(AppClass.getAppContext())) {
            rateHelperInterface.ShowDoYouLikeAppDialog();
            return true;
        }
        return false;
    }
}
