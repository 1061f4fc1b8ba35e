package com.helper.nativeads.HouseAds;

import android.app.Activity;

import java.util.HashSet;

/**
 * Keeps which house ads are marked (already used). It loads nothing from the network.
 */
public class HouseAdsManager {
    HashSet<String> markedHouseAds = new HashSet<>();
    HouseAdsManagerInterface houseAdsManagerInterface;

    public HouseAdsManager(Activity activity) {
    }

    public void setHouseAdsManagerInterface(HouseAdsManagerInterface houseAdsManagerInterface) {
        this.houseAdsManagerInterface = houseAdsManagerInterface;
    }

    public void UnmarkAllHouseAds() {
        markedHouseAds.clear();
        if (houseAdsManagerInterface != null)
            houseAdsManagerInterface.loadedStateChanged();
    }

    public interface HouseAdsManagerInterface {
        void loadedStateChanged();
    }
}
