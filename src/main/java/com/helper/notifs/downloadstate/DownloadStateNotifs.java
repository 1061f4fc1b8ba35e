/*
 * Posts one notification saying a category download succeeded or failed. ShowNotif picks a fixed
 * notification ID and a string resource for the state, then fills in the category name for the
 * device's two-letter locale. The tap action opens MainActivity. On Android O and later it creates
 * the high-importance channel before posting. Any exception, such as one from a null context or
 * category, is swallowed here, so the caller gets no sign of failure.
 */
package com.helper.notifs.downloadstate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.helper.utils.Utils;

public class DownloadStateNotifs {
  /**
   * Because the IDs are fixed, each success notification replaces the one before it, and failures
   * replace each other too. A success and a failure can still be shown side by side.
   */
  public static final int CATEGORY_DOWNLOADED_NOTIF_ID = 246810;
  public static final int CATEGORY_FAILED_TO_DOWNLOAD = 13579;

  public enum DOWNLOAD_STATE_NOTIF {
    SUCCSESS(0),
    ERROR(1);

    private final int value;

    private DOWNLOAD_STATE_NOTIF(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public static void ShowNotif(Context instance,
                               CategoryModel categoryModel,
                               DOWNLOAD_STATE_NOTIF download_state_notif) {
    try {
      String content;
      int notifID;

      // A null state matches neither branch and returns before anything is built.
      if (download_state_notif == DOWNLOAD_STATE_NOTIF.SUCCSESS) {
        notifID = CATEGORY_DOWNLOADED_NOTIF_ID;
        content = instance.getString(R.string.notif_category_downloaded);
        content = Utils.ReturnCategoryNameReplacedString(content, categoryModel.getCategoryName(Utils.GetTwoLetterCurrentLocale(instance)));
      } else if (download_state_notif == DOWNLOAD_STATE_NOTIF.ERROR) {
        notifID = CATEGORY_FAILED_TO_DOWNLOAD;
        content = instance.getString(R.string.download_failed);
        content = Utils.ReturnCategoryNameReplacedString(content, categoryModel.getCategoryName(Utils.GetTwoLetterCurrentLocale(instance)));
      } else {
        return;
      }

      Intent resultIntent = new Intent(instance, MainActivity.class);
      // FLAG_ONE_SHOT lets the intent fire once. FLAG_UPDATE_CURRENT replaces the extras of an
      // existing pending intent with request code 0. FLAG_IMMUTABLE is required from targetSdk 31.
      int FLAGS = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

      PendingIntent pendingResultIntent = PendingIntent.getActivity(instance, 0,
              resultIntent, FLAGS);

      NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(instance,
              "com.freemusic.topringtones")
              .setAutoCancel(true)
              .setSmallIcon(R.drawable.small_image)
              .setColor(Color.parseColor("#792679"))
              .setLargeIcon(BitmapFactory.decodeResource(instance.getResources(), R.mipmap.ic_launcher))
              .setContentTitle(instance.getResources().getString(R.string.app_name))
              .setContentText(content)
              .setContentIntent(pendingResultIntent)
              .setChannelId("com.freemusic.topringtones");

      // The default notification sound is set on the builder. On Android O and later the channel's
      // own settings decide the sound instead.
      mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

      NotificationManager mNotificationManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          // The channel ID and name are the same string the builder uses. Creating a channel that
          // already exists leaves the user's settings for it in place, so this runs on every call.
          NotificationChannel channel = new NotificationChannel("com.freemusic.topringtones", "com.freemusic.topringtones", NotificationManager.IMPORTANCE_HIGH);
          mNotificationManager.createNotificationChannel(channel);
        } catch (Exception ex) {

        }
      }

      mNotificationManager.notify(notifID, mNotificationBuilder.build());
    } catch (Exception ex) {

    }
  }
}
