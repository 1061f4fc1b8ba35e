/*
 * Logs a per-day click event for a wallpaper unlock notification, then brings MainActivity
 * forward, reusing a running instance.
 */
package com.helper.notifs.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;

/**
 * Handles a click on a wallpaper-category unlock notification: logs the day count, opens MainActivity.
 */
public class NotifClickedWallpaperCategoryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The presence check stops notifications without the extra from logging a day-0 event from
        // the default; for example, day 3 logs notif_wallpaper_day_3_clicked.
        if (intent.hasExtra("notif_wallpaper_day_num")) {
            int dayNum = intent.getIntExtra("notif_wallpaper_day_num", 0);
            AppClass.LogEventUsingFirebase(context, "notif_wallpaper_day_" + dayNum + "_clicked");
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
    }
}
