/*
 * Handles an alarm-style broadcast that unlocks a wallpaper category and may tell the user about
 * it. onReceive reads the notification ID and category ID from the intent and stores them with the
 * context in fields, then calls FireNotif, which depends on those fields being set first.
 * FireNotif marks the category unlocked, broadcasts an unlock action, and builds a notification
 * whose tap goes to NotifClickedWallpaperCategoryReceiver. The notification is posted, and an
 * analytics event logged, only when the wallpapers section has been opened and the category has a
 * positive locked-days count.
 */
package com.helper.notifs.wallpapers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.landetor.template.AppClass;
import com.landetor.template.R;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.helper.utils.Utils;

public class NotifReceiverWallpapersCategory extends BroadcastReceiver {
    Context context;
    WallapersCategoryModel wallapersCategoryModel = null;
    int notifID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // A missing extra falls back to 100, which is also the field's initial value, so every
        // such broadcast shares one notification slot.
        notifID = intent.getIntExtra("notif_ID_wallpaper_cat", 100);

        // A missing extra gives -1, and the method stops after the lookup unless the map holds an
        // entry under that key.
        int catID = intent.getIntExtra("wallpaper_cat_id", -1);

        // The map is fetched again on the next line; a null map here ends the broadcast with
        // nothing unlocked or shown.
        if (Utils.ReturnFinalHashMapWallapersCategories(context) == null) return;


        wallapersCategoryModel = Utils.ReturnFinalHashMapWallapersCategories(context).get(catID);
        if (wallapersCategoryModel != null) {
            FireNotif();
        }
    }

    private void FireNotif() {

        // The unlock and the unlock broadcast happen before the section-opened and day-count
        // checks, so a category is unlocked even when no notification is posted.
        wallapersCategoryModel.SetCategoryUnlocked();

        final String ACTION_WALLPER_CATEGORY_UNLOCKED = "ACTION_WALLPER_CATEGORY_UNLOCKED" + "com.freemusic.topringtones";

        Intent categoryUnlockedIntent = new Intent();
        categoryUnlockedIntent.setAction(ACTION_WALLPER_CATEGORY_UNLOCKED);
        context.sendBroadcast(categoryUnlockedIntent);


        int lockedForDays = wallapersCategoryModel.getLockedForDays();


        String categoryName = wallapersCategoryModel.getCategoryName(Utils.GetTwoLetterCurrentLocale(context));



        Intent notfyIntent = new Intent(context, NotifClickedWallpaperCategoryReceiver.class);
        // The day extra is only added when positive, which is also the only case in which the
        // notification is actually posted below.
        if (lockedForDays > 0)
            notfyIntent.putExtra("notif_wallpaper_day_num", lockedForDays);

        // The notification ID is the request code, so each category's notice keeps its own extras.
        int notificationID = notifID;

        // ONE_SHOT lets a tap fire the intent only once, UPDATE_CURRENT replaces the extras of an
        // existing intent with the same request code, and a mutability flag is required when
        // targeting Android 12 and later.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;

        PendingIntent notificationIntent = PendingIntent.getBroadcast(context, notificationID, notfyIntent, flags);

        String message = context.getString(R.string.notif_category_wallpaper_added)
                .replace("{{CATEGORY_NAME}}", categoryName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.freemusic.topringtones")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.small_image)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(Color.parseColor("#792679"))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(notificationIntent)
                .setChannelId("com.freemusic.topringtones");


        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26 on, and notify needs the channel to exist first;
        // any failure while creating it is ignored and posting still goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel notificationChannel = new NotificationChannel("com.freemusic.topringtones", "com.freemusic.topringtones", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
            }
        }
        // Example: with the section opened and lockedForDays 3, notification notifID is posted and
        // the event "wallpapers_notif_pack_day_3_sent" is logged; if either condition fails,
        // nothing is shown or logged.
        boolean sectionOpened = AppClass.getSharedPreferences().getBoolean("wallpapers_section_opened", false);
        if (sectionOpened && lockedForDays > 0) {
            mNotificationManager.notify(notifID, builder.build());
            String keyName = "wallpapers_notif_pack_day_" + lockedForDays + "_sent";
            AppClass.LogEventUsingFirebase(context, keyName);
        }

    }
}
