package com.landetor.wallpapers.models;

import com.landetor.template.AppClass;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A wallpaper category. A category locked for N days unlocks N days after the first use of the app
 * (time stored once under "WALLPAPERS_FIRST_USE_TIME"), or when SetCategoryUnlocked is called.
 */
public class WallapersCategoryModel implements Serializable
{
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int categoryID;
    private HashMap<String, String> nameHashTable;
    private int lockedForDays;
    private String categoryIconUrl;

    public WallapersCategoryModel(int categoryID, HashMap<String, String> nameHashTable, int lockedForDays, String iconUrl) {
        this.categoryID = categoryID;
        this.nameHashTable = nameHashTable;
        this.lockedForDays = lockedForDays;
        this.categoryIconUrl = iconUrl;
    }

    public int getCategoryID() { return categoryID; }
    public int getLockedForDays() { return lockedForDays; }
    public String getCategoryIconUrl() { return categoryIconUrl; }

    /** The name in the given locale, else English, else any, else "". */
    public String getCategoryName(String twoLetterLocale) {
        if (nameHashTable == null || nameHashTable.isEmpty()) return "";
        if (twoLetterLocale != null && nameHashTable.containsKey(twoLetterLocale)) return nameHashTable.get(twoLetterLocale);
        if (nameHashTable.containsKey("en")) return nameHashTable.get("en");
        return nameHashTable.values().iterator().next();
    }

    public boolean isCategoryUnlocked() {
        return lockedForDays <= 0 || AppClass.getSharedPreferences().getBoolean("WALLPAPER_CATEGORY_UNLOCKED_" + categoryID, false);
    }

    public void SetCategoryUnlocked() {
        AppClass.getSharedPreferences().edit().putBoolean("WALLPAPER_CATEGORY_UNLOCKED_" + categoryID, true).apply();
    }

    /** Milliseconds left until the unlock (<= 0 when the time has passed). */
    public long ReturnRemainingTimeUntilUnlock() {
        long now = System.currentTimeMillis();
        long firstUse = AppClass.getSharedPreferences().getLong("WALLPAPERS_FIRST_USE_TIME", -1);
        if (firstUse < 0) {
            firstUse = now;
            AppClass.getSharedPreferences().edit().putLong("WALLPAPERS_FIRST_USE_TIME", firstUse).apply();
        }
        return firstUse + lockedForDays * DAY_MS - now;
    }
}
