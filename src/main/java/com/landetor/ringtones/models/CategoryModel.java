/*
 * Holds one category's fields from the categories JSON. Its download state is not kept in fields:
 * each call reads preference keys derived from packageUrl, so packageUrl must be set before any
 * download-state getter or setter runs. The premium and last-download-version values are keyed by
 * categoryID in AppClass preferences. Name lookup uses ReturnLocalizedName, which RingtoneItem
 * shares.
 */
package com.landetor.ringtones.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.helper.utils.Utils;
import com.landetor.template.AppClass;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A ringtone category from the categories JSON. Download, unzip and DMID state live in the default
 * preferences (written there by the download receivers too), the premium unlock in AppClass prefs.
 */
public class CategoryModel implements Serializable
{
    private int categoryID;
    private boolean defaultCategory;
    /**
     * Starts empty. The setter may replace it with null, which ReturnLocalizedName turns into "".
     */
    private HashMap<String, String> categoryNameHashTable = new HashMap<>();
    private int numOfRingtones;
    private int categoryColor;
    private String categoryIconUrl;
    private int categoryVersionFromJson;
    private String packageUrl;
    private int jsonPositionInList;
    private boolean categoryForInapp;

    public CategoryModel() {
    }

    /**
     * Read again on each call, so changes written by the download receivers are seen at once.
     */
    private static SharedPreferences DefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppClass.getAppContext());
    }

    public int getCategoryID() { return categoryID; }
    public void setCategoryID(int categoryID) { this.categoryID = categoryID; }

    public boolean isDefaultCategory() { return defaultCategory; }
    public void setDefaultCategory(boolean defaultCategory) { this.defaultCategory = defaultCategory; }

    public void setCategoryNameHashTable(HashMap<String, String> categoryNameHashTable) { this.categoryNameHashTable = categoryNameHashTable; }

    public int getNumOfRingtones() { return numOfRingtones; }
    public void setNumOfRingtones(int numOfRingtones) { this.numOfRingtones = numOfRingtones; }

    public int getCategoryColor() { return categoryColor; }
    public void setCategoryColor(int categoryColor) { this.categoryColor = categoryColor; }

    public String getCategoryIconUrl() { return categoryIconUrl; }
    public void setCategoryIconUrl(String categoryIconUrl) { this.categoryIconUrl = categoryIconUrl; }

    public int getCategoryVersionFromJson() { return categoryVersionFromJson; }
    public void setCategoryVersionFromJson(int categoryVersionFromJson) { this.categoryVersionFromJson = categoryVersionFromJson; }

    public String getPackageUrl() { return packageUrl; }
    public void setPackageUrl(String packageUrl) { this.packageUrl = packageUrl; }

    public int getJsonPositionInList() { return jsonPositionInList; }
    public void setJsonPositionInList(int jsonPositionInList) { this.jsonPositionInList = jsonPositionInList; }

    public void SetCategoryForInapp(boolean categoryForInapp) { this.categoryForInapp = categoryForInapp; }

    /** The name in the given locale, else English, else any, else "". */
    public String getCategoryName(String twoLetterLocale) {
        return ReturnLocalizedName(categoryNameHashTable, twoLetterLocale);
    }

    /**
     * Package-private so that RingtoneItem can reuse it. For example,
     * {"de":"Glocken","en":"Bells"} with "fr" gives "Bells". Without "en", it returns the first
     * value in HashMap iteration order, which is not defined.
     */
    static String ReturnLocalizedName(HashMap<String, String> names, String locale) {
        if (names == null || names.isEmpty()) return "";
        if (locale != null && names.containsKey(locale)) return names.get(locale);
        if (names.containsKey("en")) return names.get("en");
        return names.values().iterator().next();
    }

    /** DMID of the running download, -1 when none (a long, as AsyncUnziper writes it). */
    public long getAssignedDMID() {
        // The key is derived from packageUrl, and -1 is returned when nothing is stored.
        return DefaultPrefs().getLong(Utils.GenerateAssignedKeyFromLink(packageUrl), -1);
    }

    public void setAssignedDMID(long dmid) {
        DefaultPrefs().edit().putLong(Utils.GenerateAssignedKeyFromLink(packageUrl), dmid).apply();
    }

    public boolean isDownloaded() {
        // The default category counts as downloaded whatever the preferences hold.
        return defaultCategory || DefaultPrefs().getBoolean(Utils.GenerateDownloadKeyFromLink(packageUrl), false);
    }

    public void setDownloaded(boolean downloaded) {
        DefaultPrefs().edit().putBoolean(Utils.GenerateDownloadKeyFromLink(packageUrl), downloaded).apply();
    }

    public boolean isCategoryUnziping() {
        return DefaultPrefs().getBoolean(Utils.GenerateUnzipingStateKeyFromLink(packageUrl), false);
    }

    public void setLastIniatedDownloadCategoryVersion(int version) {
        // Stored under the category id in AppClass preferences, not in the default ones.
        AppClass.getSharedPreferences().edit().putInt("LAST_INIATED_DOWNLOAD_VERSION_" + categoryID, version).apply();
    }

    /** True when CategoriesJsonParser listed this id in the premium (reward video) map. */
    public boolean isCategoryPremium(Context context) {
        try {
            // A missing entry reads as "{}", giving false, and malformed JSON is caught, also
            // giving false.
            String json = AppClass.getSharedPreferences().getString(Utils.PREMIUM_CATEGORIES_HASH_MAP_PREFS_KEY, "{}");
            return new JSONObject(json).optBoolean(String.valueOf(categoryID), false);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPremiumCategoryUnlocked() {
        // Keyed by category id, so the unlock survives a re-download of the category.
        return AppClass.getSharedPreferences().getBoolean("PREMIUM_CATEGORY_UNLOCKED_" + categoryID, false);
    }

    public void setPremiumCategoryUnlocked(boolean unlocked) {
        AppClass.getSharedPreferences().edit().putBoolean("PREMIUM_CATEGORY_UNLOCKED_" + categoryID, unlocked).apply();
    }
}
