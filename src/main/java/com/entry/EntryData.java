package com.entry;

/**
 * Ad unit ids. RemoteConfigHelper copies the *_OLD_DESIGN ids into the plain fields, which the ad
 * managers read. The ids are placeholders.
 */
public class EntryData {
    public static String ADMOB_NATIVE_RINGTONE_LIST_ADS_OLD_DESIGN = "ca-app-pub-0000000000000000/0000000000";
    public static String ADMOB_NATIVE_WALLPAPER_LIST_ADS_OLD_DESIGN = "ca-app-pub-0000000000000000/0000000000";
    public static String ADMOB_NATIVE_CATEGORY_LIST_ADS_OLD_DESIGN = "ca-app-pub-0000000000000000/0000000000";

    public static String ADMOB_NATIVE_RINGTONE_LIST_ADS = ADMOB_NATIVE_RINGTONE_LIST_ADS_OLD_DESIGN;
    public static String ADMOB_NATIVE_WALLPAPER_LIST_ADS = ADMOB_NATIVE_WALLPAPER_LIST_ADS_OLD_DESIGN;
    public static String ADMOB_NATIVE_CATEGORY_LIST_ADS = ADMOB_NATIVE_CATEGORY_LIST_ADS_OLD_DESIGN;
    public static String ADMOB_CUSTOM_FULLSCREEN_NATIVE_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";
}
