/*
 * Posts a notification inviting the user to a premium category when an alarm broadcast carries
 * both a category ID and a notification ID. The ID is looked up in the category map from Utils. A
 * missing map or an unknown ID ends the broadcast with nothing shown. A tap goes to
 * NotifClickedReceiver with the category ID. After posting, the receiver records in the app's
 * shared preferences that a premium notification was shown and logs the category's short English
 * name.
 */
package com.helper.notifs.scheduled;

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

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.R;
import com.helper.utils.Utils;

public class PremiumCategoryNotifReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    if (intent.hasExtra("PREMIUM_CATEGORY_ID")) {
      int categoryID = intent.getIntExtra("PREMIUM_CATEGORY_ID", -1);
      // Without NOTIF_ID there is no ID for the notification or its request code, so the broadcast
      // is dropped.
      if (!intent.hasExtra("NOTIF_ID")) {
        return;
      }
      int notifID = intent.getIntExtra("NOTIF_ID", -1);

      CategoryModel chosenCategoryModel = null;
      // The map is fetched once for each of the three calls. A value is used only when the map
      // exists and holds categoryID, so the -1 fallback returns unless the map has that key.
      if (Utils.ReturnFinalHashMapCategories(context) != null
              && Utils.ReturnFinalHashMapCategories(context).containsKey(categoryID)) {
        chosenCategoryModel = Utils.ReturnFinalHashMapCategories(context).get(categoryID);
      }
      if (chosenCategoryModel == null) {
        return;
      }
      String notifText = context.getString(R.string.premium_category_dialog_title);
      Intent clickNotifIntent = new Intent(context, NotifClickedReceiver.class);
      // The flag is stored as the string "true", not as a boolean extra. Reading it as a boolean
      // extra would give the default value.
      clickNotifIntent.putExtra("premium_category_notif", "true");
      clickNotifIntent.putExtra("premium_category_ID", categoryID);
      int FLAGS = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

      // The notification ID is the request code, so this click never shares a PendingIntent with a
      // reminder's.
      PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifID,
              clickNotifIntent, FLAGS);

      NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context,
              "com.freemusic.topringtones")
              .setAutoCancel(true)
              .setSmallIcon(R.drawable.small_image)
              .setColor(Color.parseColor("#792679"))
              .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
              .setContentTitle(context.getResources().getString(R.string.app_name))
              .setContentText(notifText)
              .setContentIntent(contentIntent)
              .setChannelId("com.freemusic.topringtones");
      mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

      NotificationManager mNotificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          NotificationChannel channel = new NotificationChannel("com.freemusic.topringtones",
                  "com.freemusic.topringtones", NotificationManager.IMPORTANCE_HIGH);
          mNotificationManager.createNotificationChannel(channel);
        } catch (Exception ex) {

        }
      }

      mNotificationManager.notify(notifID, mNotificationBuilder.build());
      // Written only after notify returns. An exception from notify ends onReceive before the flag
      // is set or the event is logged.
      AppClass.getSharedPreferences().edit().putBoolean("PREMIUM_NOTIF_SHOWN_PREFS_KEY", true).apply();
      Utils.LogPremiumCategoryNotifEvent(context, Utils.ReturnEnShortenedNameForCategory(chosenCategoryModel), false);
    }


  }


}
