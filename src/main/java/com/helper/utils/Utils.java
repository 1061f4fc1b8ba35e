/*
 * Static toolbox shared by screens, receivers and the widget. Ringtone categories and wallpaper
 * data are parsed once into static fields and served from there until the Anulate methods null
 * them; the next getter call then parses again. Notifications are one-shot AlarmManager broadcasts
 * whose request code is the notification ID, so scheduling the same ID again replaces the earlier
 * alarm instead of adding one. Log helpers go either to AppClass's Firebase logging or to logcat.
 */
package com.helper.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.helper.json.ringtones_parsers.categories.CategoriesJsonParser;
import com.helper.notifs.scheduled.NotifReceiverNew;
import com.helper.notifs.scheduled.PremiumCategoryNotifReceiver;
import com.helper.widget.RingtonesWidgetProvider;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.landetor.wallpapers.models.WallpaperRecyclerModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Static helpers: category and wallpaper maps (cached), preference keys, scheduling of the
 * reminder and premium notifications, logging and small file/screen utilities.
 */
public class Utils {
    private static final String LOG_TAG = "Utils";

    public static int screenWidth;

    public static final String INAPP_CATEGORIES_HASH_MAP_PREFS_KEY = "INAPP_CATEGORIES_HASH_MAP_PREFS_KEY";
    public static final String PREMIUM_CATEGORIES_HASH_MAP_PREFS_KEY = "PREMIUM_CATEGORIES_HASH_MAP_PREFS_KEY";
    public static final String NO_PREMIUM_ORDER_CATEGORIES_HASH_MAP_PREFS_KEY = "NO_PREMIUM_ORDER_CATEGORIES_HASH_MAP_PREFS_KEY";
    /**
     * Read by LoadWallpapers from AppClass's preferences; a null or unparsable value falls back to
     * the bundled asset.
     */
    public static final String WALLPAPERS_JSON_PREFS_KEY = "KEY_SHARED_PREFS_WALLPAPERS_JSON";

    /**
     * These IDs double as PendingIntent request codes in SetNotifAlarm, so each ID owns exactly
     * one pending alarm slot.
     */
    public static final int TWENTY_FOUR_HOUR_NOTIF_ID = 65123;
    public static final int FRIDAY_NOTIF_ID = 65234;
    public static final int SATURDAY_NOTIF_ID = 65345;
    private static final int PREMIUM_CATEGORY_NOTIF_ID = 65456;
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours after scheduling; the L suffix keeps the
     * product in long arithmetic.
     */
    private static final long PREMIUM_CATEGORY_NOTIF_DELAY_MS = 3 * 60 * 60 * 1000L;

    /**
     * Lazily built caches: null means the next getter must parse. They are filled only through the
     * synchronized Return methods.
     */
    private static HashMap<Integer, CategoryModel> finalHashMapCategories;
    private static HashMap<Integer, WallapersCategoryModel> finalHashMapWallapersCategories;
    private static ArrayList<WallpaperRecyclerModel> allWallpapers;

    public enum INTERSTIAL_TYPE {
        NATIVE_BOTTOM_SINGLE_PAGE,
        STANDARD_INTERSTITIAL
    }

    // ---------------- caches ----------------

    public static void AnulateWallapersCategoriesFinalHasMap() {
        // Cleared together so the next call to either wallpaper getter reparses both from the same
        // JSON.
        finalHashMapWallapersCategories = null;
        allWallpapers = null;
    }

    public static void AnulateGategoriesFinalHasMap() {
        finalHashMapCategories = null;
    }

    public static void AnnulateRingtonesColorArray() {
        // ringtone rows take their colour from the category model; no colour array is cached here
    }

    // ---------------- ringtone categories ----------------

    public static synchronized HashMap<Integer, CategoryModel> ReturnFinalHashMapCategories(Context context) {
        // The check and the build run under the class lock, so concurrent first calls parse once;
        // every later caller receives the same map instance.
        if (finalHashMapCategories == null) {
            HashMap<Integer, CategoryModel> map = new HashMap<>();
            // Keys come from getCategoryID(); if two parsed categories share an ID, HashMap.put
            // keeps only the later one.
            for (CategoryModel categoryModel : CategoriesJsonParser.ParseJson(context))
                map.put(categoryModel.getCategoryID(), categoryModel);
            finalHashMapCategories = map;
        }
        return finalHashMapCategories;
    }

    public static ArrayList<CategoryModel> ReturnCategoriesList(Context context) {
        // Sorts a copy of the values, so the cached map is never reordered. Order follows each
        // model's JSON position; for example, positions 3, 0, 1 come out as 0, 1, 3.
        // Integer.compare avoids the overflow a subtraction could hit.
        ArrayList<CategoryModel> list = new ArrayList<>(ReturnFinalHashMapCategories(context).values());
        Collections.sort(list, new Comparator<CategoryModel>() {
            @Override
            public int compare(CategoryModel c1, CategoryModel c2) {
                return Integer.compare(c1.getJsonPositionInList(), c2.getJsonPositionInList());
            }
        });
        return list;
    }

    public static CategoryModel ReturnCategoryModelFromUrl(Context context, String url) {
        // Hashes the URL the same way as GenerateCategoryIDFromLink; a URL whose hash is no
        // category ID gives null.
        return ReturnFinalHashMapCategories(context).get(GenerateCategoryIDFromLink(url));
    }

    public static int GenerateCategoryIDFromLink(String packageUrl) {
        // String.hashCode is the same for equal strings, so a URL always maps to the same ID,
        // which may be negative. Different URLs can still collide, and a null URL throws.
        return packageUrl.hashCode();
    }

    /**
     * Builds a per-URL preference key for each state; for example, URL x gives ASSIGNED_DMID_x,
     * DOWNLOADED_x and UNZIPING_x.
     */
    public static String GenerateAssignedKeyFromLink(String url) {
        return "ASSIGNED_DMID_" + url;
    }

    public static String GenerateDownloadKeyFromLink(String url) {
        return "DOWNLOADED_" + url;
    }

    public static String GenerateUnzipingStateKeyFromLink(String url) {
        return "UNZIPING_" + url;
    }

    /** getFilesDir()/categories/&lt;category id&gt;/ , created when missing. */
    public static String ReturnCategoryLocalFolderPath(Context context, String packageUrl) {
        // The folder name is the URL's hash, for example categories/-123456 for a negative hash,
        // so one package URL always resolves to the same folder.
        File folder = new File(new File(context.getFilesDir(), "categories"), Integer.toString(GenerateCategoryIDFromLink(packageUrl)));
        if (!folder.exists())
            folder.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return folder.getAbsolutePath() + File.separator;
    }

    public static String ReturnEnShortenedNameForCategory(CategoryModel categoryModel) {
        // Locale.ROOT keeps the lowercasing independent of device language. Spaces are removed,
        // then the name is cut to 20 chars; for example, "Funny Sounds" becomes "funnysounds".
        String name = categoryModel.getCategoryName("en").toLowerCase(Locale.ROOT).replace(" ", "");
        return name.length() > 20 ? name.substring(0, 20) : name;
    }

    public static String ReturnCategoryNameReplacedString(String template, String categoryName) {
        // String.replace swaps every literal occurrence without regex parsing, so the braces need
        // no escaping.
        return template.replace("{{CATEGORY_NAME}}", categoryName);
    }

    public static String RemoveUnwantedSpaces(String text) {
        // Trims both ends and collapses runs of two or more spaces into one; for example, "  a   b
        // " gives "a b". Tabs and newlines are left as they are.
        return text.trim().replaceAll(" {2,}", " ");
    }

    // ---------------- wallpapers ----------------

    public static synchronized HashMap<Integer, WallapersCategoryModel> ReturnFinalHashMapWallapersCategories(Context context) {
        // LoadWallpapers fills both caches together. Even after a failed load they hold empty
        // collections, so this getter does not return null.
        if (finalHashMapWallapersCategories == null)
            LoadWallpapers(context);
        return finalHashMapWallapersCategories;
    }

    public static synchronized ArrayList<WallpaperRecyclerModel> ReturnAllWallpapers(Context context) {
        if (allWallpapers == null)
            LoadWallpapers(context);
        return allWallpapers;
    }

    public static String ReturnLocalizedWallaperCategoryName(int categoryID, Context context) {
        WallapersCategoryModel model = ReturnFinalHashMapWallapersCategories(context).get(categoryID);
        // An unknown category ID yields an empty string rather than null.
        if (model == null)
            return "";
        // The model decides what to return when it has no name for the device language.
        return model.getCategoryName(GetTwoLetterCurrentLocale(context));
    }

    /** The downloaded JSON (AppClass prefs) when it parses, else the bundled asset. */
    private static void LoadWallpapers(Context context) {
        String storedJson = AppClass.getSharedPreferences().getString(WALLPAPERS_JSON_PREFS_KEY, null);
        // The stored JSON takes precedence. If it is absent or fails to parse, the bundled asset
        // is tried. Only when both fail do the caches become empty.
        if (storedJson == null || !ParseWallpapersJson(storedJson)) {
            String assetJson = loadJSONFromAsset(context, "wallpapers_default_json/wallpapers.json");
            if (assetJson == null || !ParseWallpapersJson(assetJson)) {
                finalHashMapWallapersCategories = new HashMap<>();
                allWallpapers = new ArrayList<>();
            }
        }
    }

    private static boolean ParseWallpapersJson(String json) {
        try {
            // Results go into local collections, and the static fields are assigned only after
            // everything parsed, so malformed JSON leaves the caches untouched and returns false.
            JSONObject root = new JSONObject(json);
            HashMap<Integer, WallapersCategoryModel> categories = new HashMap<>();
            // The arrays and every get* field are required, and any missing one fails the whole
            // parse; opt* fields fall back to the defaults shown.
            JSONArray categoriesArray = root.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject c = categoriesArray.getJSONObject(i);
                HashMap<String, String> names = new HashMap<>();
                JSONObject namesObj = c.getJSONObject("category_name");
                Iterator<String> keys = namesObj.keys();
                while (keys.hasNext()) {
                    String lang = keys.next();
                    // Every language key is kept, with its name trimmed and inner space runs
                    // collapsed.
                    names.put(lang, RemoveUnwantedSpaces(namesObj.getString(lang)));
                }
                int id = c.getInt("category_id");
                // A duplicate category_id replaces the earlier entry. A missing locked_for_days
                // becomes 0.
                categories.put(id, new WallapersCategoryModel(id, names, c.optInt("locked_for_days", 0), c.optString("category_icon", "")));
            }
            ArrayList<WallpaperRecyclerModel> wallpapers = new ArrayList<>();
            JSONArray wallpapersArray = root.getJSONArray("wallpapers");
            for (int i = 0; i < wallpapersArray.length(); i++) {
                JSONObject w = wallpapersArray.getJSONObject(i);
                wallpapers.add(new WallpaperRecyclerModel(w.getInt("wallpaper_id"), w.optString("name", ""),
                        w.getInt("category_id"), w.getString("thumb"), w.getString("high_res"),
                        w.optString("author", ""), w.optString("author_link", ""), w.optString("licence_link", ""),
                        w.optBoolean("popular", false)));
            }
            finalHashMapWallapersCategories = categories;
            allWallpapers = wallpapers;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------- device / files ----------------

    public static String GetTwoLetterCurrentLocale(Context context) {
        // Ignores the context and reads the process default locale's language code, for example
        // "en" for English (US).
        return Locale.getDefault().getLanguage();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and the absence of an active network both count as offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static long GetAvailableSpaceInMBForAppLocalDir(Context context) {
        // Integer division rounds down; for example, 1.5 MB usable is reported as 1.
        return context.getFilesDir().getUsableSpace() / (1024 * 1024);
    }

    public static int ReturnPixelValueFromDimensDP(int dimenResId) {
        // getDimensionPixelSize converts the resource for the current density and rounds to a
        // whole pixel count.
        return AppClass.getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getScreenHeight() {
        return AppClass.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** The asset as a UTF-8 string, or null when it cannot be read. */
    public static String loadJSONFromAsset(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyFile(is, out);
            is.close();
            // Decodes as UTF-8 whatever the platform default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies everything; the caller closes both streams. */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks and writes only the bytes actually read, stopping when read returns
        // -1 at end of stream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /** Billing is absent from this project: nothing sets this flag, so the app is always unpaid. */
    public static boolean IsFullAppBought(Context context) {
        // Reads the FULL_APP_BOUGHT flag from AppClass's preferences, which is false when the key
        // is absent.
        return AppClass.getSharedPreferences().getBoolean("FULL_APP_BOUGHT", false);
    }

    /** Asks every placed ringtones widget to show the current favourites. */
    public static void UpdateMyWidgets(Context context) {
        ComponentName widget = new ComponentName(context, RingtonesWidgetProvider.class);
        // The broadcast is addressed to RingtonesWidgetProvider with every placed widget ID, so
        // its onUpdate rebuilds all instances. With none placed, the ID array is empty.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(widget));
        context.sendBroadcast(intent);
    }

    /**
     * Called after every remote config activation. No remote key moves the ad above the most
     * popular category in this build, so the default position stays and there is nothing to replace.
     */
    public static void ReplacePositionForAdAboveMostPopularCategory() {
    }

    // ---------------- logging ----------------

    public static void LogIntersttialAndNativeEventsOnFirebase(Context context, String eventName) {
        AppClass.LogEventUsingFirebase(context, eventName);
    }

    public static void LogIntersttialAndNativeEventsOnAppMetrica(Context context, String eventName) {
        // Writes only to logcat under the Utils tag.
        Log.i(LOG_TAG, "appmetrica event: " + eventName);
    }

    public static void LogInterstitialNativeAndVideoClickOnAppMetrica() {
        Log.i(LOG_TAG, "appmetrica event: Interstitial_native_video_click");
    }

    public static void LogPremiumCategoryEvents(Context context, String eventName) {
        AppClass.LogEventUsingFirebase(context, eventName);
    }

    public static void LogCategoryUnlockedIfNeeded(Context context) {
        AppClass.LogEventUsingFirebase(context, "premium_category_unlocked");
    }

    public static void LogNotifEvent(Context context, int notifIndex, boolean clicked) {
        // For example, index 3 gives notif_3_clicked when clicked and notif_3_shown otherwise.
        AppClass.LogEventUsingFirebase(context, "notif_" + notifIndex + (clicked ? "_clicked" : "_shown"));
    }

    public static void LogPremiumCategoryNotifEvent(Context context, String shortName, boolean clicked) {
        // The short name comes from ReturnEnShortenedNameForCategory or the raw ID, so the event
        // reads like prem_notif_funnysounds_clicked.
        AppClass.LogEventUsingFirebase(context, "prem_notif_" + shortName + (clicked ? "_clicked" : "_shown"));
    }

    // ---------------- scheduled notifications ----------------

    public static void ScheduleTwentyFourHourNotif() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms from now. Calling again moves this one alarm rather
        // than adding a second.
        SetNotifAlarm(AppClass.getAppContext(), TWENTY_FOUR_HOUR_NOTIF_ID, System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    /** Next Friday evening, once: the flag is cleared by NotifReceiverNew when the alarm fires. */
    public static void ScheduleFridayNotif(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag lives in default shared preferences, not AppClass's, and blocks rescheduling
        // while it is true.
        if (prefs.getBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false))
            return;
        // Friday at 19:00 local time.
        SetNotifAlarm(context, FRIDAY_NOTIF_ID, NextDayOfWeekAt(Calendar.FRIDAY, 19));
        prefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", true).apply();
    }

    public static void ScheduleSaturdayNotif(Context context) {
        // No guard flag here: each call reschedules the single Saturday 12:00 slot.
        SetNotifAlarm(context, SATURDAY_NOTIF_ID, NextDayOfWeekAt(Calendar.SATURDAY, 12));
    }

    private static long NextDayOfWeekAt(int dayOfWeek, int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // Setting DAY_OF_WEEK moves within the calendar's current week and may land in the past.
        // The loop then adds whole weeks until the time is strictly later than now. For example,
        // on Friday at 20:00, a request for Friday 19:00 first lands on today, which has passed,
        // so it moves a week ahead.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        while (calendar.getTimeInMillis() <= now)
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        return calendar.getTimeInMillis();
    }

    private static void SetNotifAlarm(Context context, int notifID, long triggerAtMillis) {
        Intent intent = new Intent(context, NotifReceiverNew.class);
        intent.putExtra("NOTIF_ID", notifID);
        // Because the request code is notifID, each notification has its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras, and Android 12+ requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact from API 19, so delivery may come after triggerAtMillis. RTC_WAKEUP
        // uses wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    /** One premium notification per install, for the first locked premium category. */
    public static void SchedulePremiumCategoryNotifIfNedded(Context context) {
        // Skipped once the premium notification is marked shown in AppClass's preferences or the
        // full app is bought.
        if (AppClass.getSharedPreferences().getBoolean("PREMIUM_NOTIF_SHOWN_PREFS_KEY", false) || IsFullAppBought(context))
            return;
        // Walks categories in JSON order and picks the first premium category still locked. The
        // return after scheduling limits this to one alarm.
        for (CategoryModel categoryModel : ReturnCategoriesList(context)) {
            if (categoryModel.isCategoryPremium(context) && !categoryModel.isPremiumCategoryUnlocked()) {
                Intent intent = new Intent(context, PremiumCategoryNotifReceiver.class);
                intent.putExtra("PREMIUM_CATEGORY_ID", categoryModel.getCategoryID());
                intent.putExtra("NOTIF_ID", PREMIUM_CATEGORY_NOTIF_ID);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PREMIUM_CATEGORY_NOTIF_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PREMIUM_CATEGORY_NOTIF_DELAY_MS, pendingIntent);
                return;
            }
        }
    }

    public static void UnscheduleNotificationForPremiumCategory(Context context) {
        Intent intent = new Intent(context, PremiumCategoryNotifReceiver.class);
        // Matching needs the same component and request code, since extras are ignored.
        // FLAG_NO_CREATE returns null when nothing is pending, and then nothing is cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PREMIUM_CATEGORY_NOTIF_ID, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancels the alarm and also the PendingIntent itself, so a later FLAG_NO_CREATE
            // lookup finds nothing.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
