/*
 * Handles the scheduled reminder alarms and accepts only the 24-hour, Friday and Saturday
 * notification IDs from Utils. A Friday alarm first queues the next Friday and Saturday alarms. An
 * index stored in the default shared preferences picks the reminder text and moves on with every
 * post. A tap goes to NotifClickedReceiver with that index, and the event is then logged through
 * Utils.
 */
package com.helper.notifs.scheduled;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.landetor.template.R;
import com.helper.utils.Utils;

public class NotifReceiverNew extends BroadcastReceiver {

  private final String NOTIF_FOR_SCHEDULE_INDEX_KEY = "NOTIF_FOR_SCHEDULE_INDEX_KEY";

  @Override
  public void onReceive(Context context, Intent intent) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // An intent without NOTIF_ID, or with any other ID, returns without posting or rescheduling.
    if (intent.hasExtra("NOTIF_ID")) {
      int notifID = intent.getIntExtra("NOTIF_ID", -1);
      if (notifID != Utils.TWENTY_FOUR_HOUR_NOTIF_ID &&
              notifID != Utils.FRIDAY_NOTIF_ID &&
              notifID != Utils.SATURDAY_NOTIF_ID) {
        return;
      }
      boolean isFriday = false;

      //schedule next friday and saturday notif in advance
      if (notifID == Utils.FRIDAY_NOTIF_ID) {
        isFriday = true;
        // The flag is written false before the two scheduling calls, so it already reads false
        // while they run.
        sharedPreferences.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false).apply();
        Utils.ScheduleFridayNotif(context);
        Utils.ScheduleSaturdayNotif(context);
      }

      int notif_num = sharedPreferences.getInt(NOTIF_FOR_SCHEDULE_INDEX_KEY, 0);
      // Index 1 is shown as index 2. Trace: a stored 0 shows notif_text2 and stores 1. A stored 1
      // becomes 2, shows notif_text3 and stores 0, so the two texts alternate. A stored 5 falls to
      // the app-name default and stores (5+1)%3 = 0.
      if (notif_num == 1) {
        notif_num = 2;
      }
      String notifText;
      switch (notif_num) {
        case 0:
          notifText = context.getResources().getString(R.string.notif_text2);
          break;
        case 1:
          notifText = context.getResources().getString(R.string.notif_text1);
          break;
        case 2:
          notifText = context.getResources().getString(R.string.notif_text3);
          break;
        default:
          notifText = context.getString(R.string.app_name);
      }

      int nextNotifNum = (notif_num + 1) % 3;
      sharedPreferences.edit().putInt(NOTIF_FOR_SCHEDULE_INDEX_KEY, nextNotifNum).apply();

      Intent clickNotifIntent = new Intent(context, NotifClickedReceiver.class);
      clickNotifIntent.putExtra("notifikacija_id", notif_num);
      if (isFriday) {
        // This extra marks the tap as coming from a Friday alarm. Saturday and 24-hour taps carry
        // only the index.
        clickNotifIntent.putExtra("friday_notif_clicked", "friday_notif_type");
      }
      int FLAGS = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

      // The notification ID is the request code, so each reminder keeps its own click extras.
      PendingIntent contentIntent = PendingIntent.getBroadcast(context, notif_num,
              clickNotifIntent, FLAGS);
      NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, "com.freemusic.topringtones")
              .setAutoCancel(true)
              .setSmallIcon(R.drawable.small_image)
              .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
              .setColor(Color.parseColor("#792679"))
              .setContentTitle(context.getResources().getString(R.string.app_name))
              .setContentText(notifText)
              .setContentIntent(contentIntent)
              .setChannelId("com.freemusic.topringtones");
      mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

      NotificationManager mNotificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          NotificationChannel channel = new NotificationChannel("com.freemusic.topringtones", "com.freemusic.topringtones", NotificationManager.IMPORTANCE_HIGH);
          mNotificationManager.createNotificationChannel(channel);
        } catch (Exception ex) {

        }
      }
      // The index is also the notification ID, so a new reminder with the same index replaces one
      // still on screen.
      mNotificationManager.notify(notif_num,
              mNotificationBuilder.build());

      Utils.LogNotifEvent(context, notif_num, false);
    }
  }
}
