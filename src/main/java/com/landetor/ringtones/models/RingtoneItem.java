/*
 * Holds one ringtone's fields, built by RingtonesDatabase.Query and written by Insert. The
 * localized name comes from the shared CategoryModel fallback. The favourite flag lives in
 * AppClass preferences keyed by id, outside the database, so replacing the row keeps it.
 */
package com.landetor.ringtones.models;

import com.landetor.template.AppClass;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One ringtone. LOCAL_PATH_TYPE sounds are files of a downloaded category (soundFilePath);
 * RESOURCE_TYPE sounds ship in res/raw (soundFileRid; soundFilePath then holds the raw name).
 */
public class RingtoneItem implements Serializable
{
    /**
     * The constant names are stored as text in the database type column and read back with
     * valueOf, so renaming a constant breaks reading stored rows.
     */
    public enum RINGTONE_TYPE { LOCAL_PATH_TYPE, RESOURCE_TYPE }

    private int ringtoneID;
    private HashMap<String, String> ringtoneNameHashTable;
    private int categoryID;
    private RINGTONE_TYPE ringtone_type;
    private String soundFilePath;
    private int soundFileRid;
    private String author;
    private String licence;

    public RingtoneItem(int ringtoneID, HashMap<String, String> ringtoneNameHashTable, int categoryID, RINGTONE_TYPE type,
                        String soundFilePath, int soundFileRid, String author, String licence) {
        this.ringtoneID = ringtoneID;
        this.ringtoneNameHashTable = ringtoneNameHashTable;
        this.categoryID = categoryID;
        this.ringtone_type = type;
        this.soundFilePath = soundFilePath;
        this.soundFileRid = soundFileRid;
        this.author = author;
        this.licence = licence;
    }

    public int getRingtoneID() { return ringtoneID; }

    /** Same fallback as the category names; "" means English. */
    public String getRingtoneName(String locale) {
        // A null or empty locale becomes "en", then the usual fallback applies: the locale, then
        // English, then any name, then "".
        return CategoryModel.ReturnLocalizedName(ringtoneNameHashTable, (locale == null || locale.isEmpty()) ? "en" : locale);
    }

    public HashMap<String, String> getRingtoneNameHashTable() { return ringtoneNameHashTable; }
    public int getCategoryID() { return categoryID; }
    public RINGTONE_TYPE getRingtone_type() { return ringtone_type; }
    public String getSoundFilePath() { return soundFilePath; }
    public int getSoundFileRid() { return soundFileRid; }
    public String getAuthor() { return author; }
    public String getLicence() { return licence; }

    public boolean isFavorite() {
        // Keyed by ringtone id in AppClass preferences. Rows replaced or deleted in the database
        // keep their flag.
        return AppClass.getSharedPreferences().getBoolean("FAV_RINGTONE_" + ringtoneID, false);
    }

    public void setFavorite(boolean favorite) {
        AppClass.getSharedPreferences().edit().putBoolean("FAV_RINGTONE_" + ringtoneID, favorite).apply();
    }
}
