package com.helper.nativeads.HouseAds;

import android.app.Activity;

/**
 * House ads need no network and no loading here; unmarking them tells the lists to redraw.
 */
public class HouseAdsManager {
    HouseAdsManagerInterface houseAdsManagerInterface;

    public HouseAdsManager(Activity activity) {
    }

    public void setHouseAdsManagerInterface(HouseAdsManagerInterface houseAdsManagerInterface) {
        this.houseAdsManagerInterface = houseAdsManagerInterface;
    }

    public void UnmarkAllHouseAds() {
        if (houseAdsManagerInterface != null)
            houseAdsManagerInterface.loadedStateChanged();
    }

    public interface HouseAdsManagerInterface {
        void loadedStateChanged();
    }
}
