/*
 * Holds one wallpaper's data as read from the wallpapers JSON: its id, name, category, image and
 * credit links, and a popular flag. All of these are fixed at construction and only read through
 * getters. The favorite flag is the exception. It is not stored in the object but kept in the
 * app's SharedPreferences under a key built from the wallpaper id. Because of that, it survives
 * restarts, and every instance with the same id sees the same value.
 */
package com.landetor.wallpapers.models;

import com.landetor.template.AppClass;

import java.io.Serializable;

/**
 * One wallpaper of the wallpapers JSON.
 */
public class WallpaperRecyclerModel implements Serializable
{
    /**
     * Also the suffix of the favorite key, so two wallpapers with the same id share one favorite
     * flag.
     */
    private int wallpaper_ID;
    private String imageName;
    private int categoryID;
    private String imageThumbLink;
    private String imageHighResolutionLink;
    private String imageAuthor;
    private String imageAuthorLink;
    private String imageLicenceLink;
    /**
     * Taken from the JSON, not computed; read through isPopular.
     */
    private boolean popular;

    public WallpaperRecyclerModel(int wallpaper_ID, String imageName, int categoryID, String imageThumbLink, String imageHighResolutionLink,
                                  String imageAuthor, String imageAuthorLink, String imageLicenceLink, boolean popular) {
        this.wallpaper_ID = wallpaper_ID;
        this.imageName = imageName;
        this.categoryID = categoryID;
        this.imageThumbLink = imageThumbLink;
        this.imageHighResolutionLink = imageHighResolutionLink;
        this.imageAuthor = imageAuthor;
        this.imageAuthorLink = imageAuthorLink;
        this.imageLicenceLink = imageLicenceLink;
        this.popular = popular;
    }

    public int getWallpaper_ID() { return wallpaper_ID; }
    public String getImageName() { return imageName; }
    public int getCategoryID() { return categoryID; }
    public String getImageThumbLink() { return imageThumbLink; }
    public String getImageHighResolutionLink() { return imageHighResolutionLink; }
    public String getImageAuthor() { return imageAuthor; }
    public String getImageAuthorLink() { return imageAuthorLink; }
    public String getImageLicenceLink() { return imageLicenceLink; }
    public boolean isPopular() { return popular; }

    /**
     * Reads key "FAV_WALLPAPER_" plus the id, so id 42 uses "FAV_WALLPAPER_42". The default is
     * false when the key was never written.
     */
    public boolean isFavorite() {
        return AppClass.getSharedPreferences().getBoolean("FAV_WALLPAPER_" + wallpaper_ID, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an isFavorite call right after this already returns the new value.
     */
    public void setFavorite(boolean favorite) {
        AppClass.getSharedPreferences().edit().putBoolean("FAV_WALLPAPER_" + wallpaper_ID, favorite).apply();
    }
}
